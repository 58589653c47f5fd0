/*
 * Server-to-client command that reopens character selection. It carries no payload bytes; on the
 * client's main thread it clears the stored character and the cooldown overlay, then opens
 * CharacterSelectScreen.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.CharacterClientData;
import com.example.magicalcharacters.client.gui.CharacterSelectScreen;
import com.example.magicalcharacters.client.gui.CooldownOverlay;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenCharacterSelectPacket() implements CustomPacketPayload {

    public static final Type<OpenCharacterSelectPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "open_character_select"));

    /**
     * Unit codec: nothing is written, and every decode yields the same empty instance.
     */
    public static final StreamCodec<ByteBuf, OpenCharacterSelectPacket> STREAM_CODEC =
            StreamCodec.unit(new OpenCharacterSelectPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenCharacterSelectPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // reset client-side state before picking again
            CharacterClientData.clear();
            // Clearing comes before open so the screen appears with no old character or running
            // cooldowns still held on the client.
            CooldownOverlay.clear();
            CharacterSelectScreen.open();
        });
    }
}
