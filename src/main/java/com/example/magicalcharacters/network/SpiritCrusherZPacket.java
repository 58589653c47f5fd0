/*
 * Defines an empty payload for a Z press handled by the Spirit Crusher skill. On the server the
 * handler looks up the player's character attachment and calls SpiritCrusherSkillHandler.z only
 * for SPIRIT_CRUSHER, ignoring the press for any other character or for a player with no character
 * attachment.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.skill.SpiritCrusherSkillHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record SpiritCrusherZPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SpiritCrusherZPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "spirit_crusher_z")
    );

    /**
     * The unit codec writes no bytes, so receiving this payload type is itself the whole message.
     */
    public static final StreamCodec<ByteBuf, SpiritCrusherZPacket> STREAM_CODEC = StreamCodec.unit(new SpiritCrusherZPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ===== サーバー側：Z キー押下処理 =====
    // SPIRIT_CRUSHER のときだけ SpiritCrusherSkillHandler.z へ委譲する。
    public static void handle(final SpiritCrusherZPacket packet, final ServerPlayer player) {
        // hasData is checked first so that getData does not attach a default value to a player who
        // has no character yet.
        if (!player.hasData(ModAttachments.CHARACTER.get())) {
            return;
        }

        final CharacterData data = player.getData(ModAttachments.CHARACTER.get());
        // Any other character leaves the press unhandled here, so this packet never triggers
        // another character's skill.
        if (data.character != CharacterType.SPIRIT_CRUSHER) {
            return;
        }

        SpiritCrusherSkillHandler.z(player);
    }
}
