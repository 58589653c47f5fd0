/*
 * Sends the Spirit Crusher charge state, a flag and a speed, from server to client. On the client
 * thread the handler stores both values in SpiritCrusherClientState, and starts tracking only on
 * the transition from not charging to charging. Repeated packets with active set to true therefore
 * update the speed without restarting tracking.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.SpiritCrusherClientState;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// クライアントへ送る Spirit Crusher のチャージ状態（チャージ中かどうかと速度）。
public record SpiritCrusherChargeStatePacket(boolean active, double speed) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SpiritCrusherChargeStatePacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "spirit_crusher_charge_state")
    );
    /**
     * The flag is encoded first, then the speed as an 8-byte double, and decode reads them back in
     * that order.
     */
    public static final StreamCodec<ByteBuf, SpiritCrusherChargeStatePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SpiritCrusherChargeStatePacket::active,
            ByteBufCodecs.DOUBLE, SpiritCrusherChargeStatePacket::speed,
            SpiritCrusherChargeStatePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ===== クライアント側：チャージ状態の反映 =====
    public static void handle(final SpiritCrusherChargeStatePacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // The previous flag must be read before setCharging overwrites it, because the
            // transition test below compares against this value.
            final boolean wasCharging = SpiritCrusherClientState.isCharging();
            // Stores the new flag and speed every time, including on stop packets, so the speed
            // stays current even while tracking continues.
            SpiritCrusherClientState.setCharging(packet.active, packet.speed);
            // チャージが新たに始まったときだけ追尾を開始する。既にチャージ中の再送では開始しない。
            if (packet.active && !wasCharging) {
                SpiritCrusherClientState.beginTracking(Minecraft.getInstance());
            }
        });
    }
}
