/*
 * Carries two doubles, trail length and trail width, from server to client and passes them to the
 * setters on SkillCHandler. The handler runs them on the client's main thread, and
 * MagicalCharactersNetwork registers the packet as a play-to-client payload.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.skill.SkillCHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// pushes server balance values for the Heart Collector trail to the client
public record BalanceConfigSyncPacket(
        double hcTrailLength,
        double hcTrailWidth) implements CustomPacketPayload {

    public static final Type<BalanceConfigSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "balance_config_sync"));

    /**
     * Encodes length, then width, as two 8-byte doubles, 16 bytes in all; decoding reads them in
     * the same order into the canonical constructor.
     */
    public static final StreamCodec<ByteBuf, BalanceConfigSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, BalanceConfigSyncPacket::hcTrailLength,
                    ByteBufCodecs.DOUBLE, BalanceConfigSyncPacket::hcTrailWidth,
                    BalanceConfigSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BalanceConfigSyncPacket pkt, IPayloadContext ctx) {
        // Deferred with enqueueWork so both setters run on the main thread rather than the network
        // thread.
        ctx.enqueueWork(() -> {
            SkillCHandler.setTrailLength(pkt.hcTrailLength());
            SkillCHandler.setTrailWidth(pkt.hcTrailWidth());
        });
    }
}
