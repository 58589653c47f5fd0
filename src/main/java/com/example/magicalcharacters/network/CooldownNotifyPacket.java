/*
 * Server-to-client notice that starts the cooldown overlay. It carries a skill name and a duration
 * in seconds, and the handler passes the name's first character and the seconds to
 * CooldownOverlay.show on the main thread.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.gui.CooldownOverlay;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// tells client to show cooldown overlay
public record CooldownNotifyPacket(String skill, int seconds) implements CustomPacketPayload {

    public static final Type<CooldownNotifyPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "cooldown_notify"));

    public static final StreamCodec<ByteBuf, CooldownNotifyPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, CooldownNotifyPacket::skill,
                    ByteBufCodecs.INT, CooldownNotifyPacket::seconds,
                    CooldownNotifyPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CooldownNotifyPacket pkt, IPayloadContext ctx) {
        // Only the first character of skill reaches the overlay, so the string must be non-empty
        // and any further text is ignored.
        ctx.enqueueWork(() -> CooldownOverlay.show(pkt.skill().charAt(0), pkt.seconds()));
    }
}
