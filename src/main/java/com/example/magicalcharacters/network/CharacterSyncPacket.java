/*
 * Client-side copy of the server's character choice: the server sends the character id as a UTF-8
 * string, and the handler maps it back through CharacterType.fromId and stores it in
 * CharacterClientData.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.client.CharacterClientData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CharacterSyncPacket(String character) implements CustomPacketPayload {

    public static final Type<CharacterSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "character_sync"));

    /**
     * One UTF-8 string, the value CharacterSelectPacket gets from type.id() when it sends this
     * packet.
     */
    public static final StreamCodec<ByteBuf, CharacterSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, CharacterSyncPacket::character,
                    CharacterSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CharacterSyncPacket pkt, IPayloadContext ctx) {
        // The lookup and store run on the client's main thread rather than the network thread.
        ctx.enqueueWork(() -> CharacterClientData.set(CharacterType.fromId(pkt.character())));
    }
}
