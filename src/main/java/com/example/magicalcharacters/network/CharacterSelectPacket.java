/*
 * Applies, on the server, a character choice sent by the client. It checks the id, replaces the
 * player's character and Magician attachments, resets Spirit Crusher state, then sends the new
 * character and an empty sphere state back so the client matches the server.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.MagicianData;
import com.example.magicalcharacters.skill.SpiritCrusherSkillHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

// resets character state and syncs the new choice to the client
public record CharacterSelectPacket(String character) implements CustomPacketPayload {

    public static final Type<CharacterSelectPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "character_select"));

    public static final StreamCodec<ByteBuf, CharacterSelectPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, CharacterSelectPacket::character,
                    CharacterSelectPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CharacterSelectPacket pkt, ServerPlayer player) {
        // Dead players cannot switch; the request is dropped.
        if (!player.isAlive()) {
            return;
        }
        CharacterType type = CharacterType.fromId(pkt.character());
        // An id that maps to NONE is rejected, so this packet can never clear a chosen character.
        if (type == CharacterType.NONE) {
            return;
        }
        player.setData(ModAttachments.CHARACTER, new CharacterData(type));
        // Magician data is replaced for every character, but cooldowns are replaced only when the
        // new choice is the Magician.
        player.setData(ModAttachments.MAGICIAN, new MagicianData());
        if (type == CharacterType.MAGICIAN) {
            player.setData(ModAttachments.COOLDOWNS, new PlayerCooldownData());
        }
        SpiritCrusherSkillHandler.reset(player);
        PacketDistributor.sendToPlayer(player, new CharacterSyncPacket(type.id()));
        // An empty id array with spell "none" resets the client's sphere display.
        PacketDistributor.sendToPlayer(player, new SphereSyncPacket(new int[0], "none"));
    }
}
