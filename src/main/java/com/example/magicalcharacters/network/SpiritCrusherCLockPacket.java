/*
 * Carries one boolean from server to client saying whether the Spirit Crusher C lock is active. On
 * arrival the handler schedules SpiritCrusherClientState.setCLocked with that value on the client
 * thread, replacing whatever lock state was stored.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.SpiritCrusherClientState;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// クライアントへ送る Spirit Crusher の C ロック状態。
public record SpiritCrusherCLockPacket(boolean active) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SpiritCrusherCLockPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "spirit_crusher_c_lock")
    );
    /**
     * BOOL encodes the flag as a single byte, and the record constructor rebuilds it on decode.
     */
    public static final StreamCodec<ByteBuf, SpiritCrusherCLockPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SpiritCrusherCLockPacket::active,
            SpiritCrusherCLockPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ===== クライアント側：C ロック状態の反映 =====
    public static void handle(final SpiritCrusherCLockPacket packet, final IPayloadContext context) {
        // Queued through enqueueWork so the client state is changed on the main thread rather than
        // the network thread.
        context.enqueueWork(() -> SpiritCrusherClientState.setCLocked(packet.active));
    }
}
