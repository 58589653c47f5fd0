/*
 * Sends a Magician's sphere list and spell name from server to client, where the handler stores
 * them in CharacterClientData on the client thread. The hand-written codec uses one byte per
 * value. Both sides cap the list at three entries and the spell at 32 characters, so the client
 * never builds a larger array or string.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.client.CharacterClientData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SphereSyncPacket(int[] spheres, String spell) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SphereSyncPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "sphere_sync")
    );

    /**
     * Wire layout: a sphere count byte, one byte per sphere, then a spell length byte and one byte
     * per character; for spheres {1, 2} and spell "ab", that gives 02 01 02 02 'a' 'b'.
     */
    public static final StreamCodec<ByteBuf, SphereSyncPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SphereSyncPacket decode(final ByteBuf buffer) {
            // Masking with 0xFF reads the byte as 0 to 255 rather than a signed value, and min
            // caps the array at 3 entries.
            final int count = Math.min(buffer.readByte() & 0xFF, 3);
            final int[] spheres = new int[count];
            for (int i = 0; i < count; i++) {
                spheres[i] = buffer.readByte() & 0xFF;
            }
            // The length is capped at 32 when read, and each following byte becomes one char in
            // the range 0 to 255.
            final int spellLength = Math.min(buffer.readUnsignedByte(), 32);
            final StringBuilder spell = new StringBuilder(spellLength);
            for (int i = 0; i < spellLength; i++) {
                spell.append((char) buffer.readUnsignedByte());
            }
            return new SphereSyncPacket(spheres, spell.toString());
        }

        @Override
        public void encode(final ByteBuf buffer, final SphereSyncPacket packet) {
            // Only the first three sphere ids are written, and writeByte keeps the low 8 bits of
            // each int.
            final int count = Math.min(packet.spheres.length, 3);
            buffer.writeByte(count);
            for (int i = 0; i < count; i++) {
                buffer.writeByte(packet.spheres[i]);
            }
            // A null spell is sent as the text "none", so the decoder always receives a length
            // byte and a string.
            final String spell = packet.spell == null ? "none" : packet.spell;
            final int len = Math.min(spell.length(), 32);
            buffer.writeByte(len);
            for (int i = 0; i < len; i++) {
                // Each char is written as its low 8 bits, which the decoder reads back one byte
                // per char.
                buffer.writeByte(spell.charAt(i));
            }
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ===== クライアント側：球状同期処理 =====
    public static void handle(final SphereSyncPacket packet, final IPayloadContext context) {
        // enqueueWork defers the update to the client's main thread instead of the network thread.
        context.enqueueWork(() -> CharacterClientData.setSpheres(packet.spheres, packet.spell));
    }
}
