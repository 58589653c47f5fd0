/*
 * Carries three wrist offset doubles to the client, where the handler passes them to
 * WristOffsetConfig.set on the client thread. The custom codec writes and reads x, y and z as raw
 * 8-byte doubles in a fixed order, 24 bytes in all, with no length prefix or range check.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.WristOffsetConfig;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// クライアントの手首オフセット設定 (x, y, z) を運ぶカスタムペイロード。
public record WristOffsetPacket(double x, double y, double z) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WristOffsetPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "wrist_offset")
    );

    /**
     * The codec is written by hand, but it is byte for byte the same as three consecutive DOUBLE
     * fields.
     */
    public static final StreamCodec<ByteBuf, WristOffsetPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public WristOffsetPacket decode(final ByteBuf buffer) {
            // Java evaluates constructor arguments from left to right, so the three reads fill x,
            // y and z in the same order encode wrote them.
            return new WristOffsetPacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        }

        @Override
        public void encode(final ByteBuf buffer, final WristOffsetPacket packet) {
            buffer.writeDouble(packet.x);
            buffer.writeDouble(packet.y);
            buffer.writeDouble(packet.z);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ===== クライアント側：手首オフセットを設定 =====
    public static void handle(final WristOffsetPacket packet, final IPayloadContext context) {
        // All three values are applied together in one queued task, so the config never holds a
        // mix of old and new axes from this packet.
        context.enqueueWork(() -> WristOffsetConfig.set(packet.x, packet.y, packet.z));
    }
}
