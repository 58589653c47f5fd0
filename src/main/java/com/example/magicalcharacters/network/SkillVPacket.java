/*
 * Defines an empty payload for the V key and its server-side handler. The handler reads the
 * player's character attachment and calls ShadowShamanSkillHandler.v only when the attachment
 * exists and names SHADOW_SHAMAN; every other press is dropped silently.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.skill.ShadowShamanSkillHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record SkillVPacket() implements CustomPacketPayload {
    /**
     * The namespaced id magicalcharacters:skill_v is the key this payload type is identified by,
     * so it must stay unique among the mod's payloads.
     */
    public static final CustomPacketPayload.Type<SkillVPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "skill_v")
    );

    /**
     * A unit codec writes no bytes and decodes to this one shared instance, so only the payload
     * type travels.
     */
    public static final StreamCodec<ByteBuf, SkillVPacket> STREAM_CODEC = StreamCodec.unit(new SkillVPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ===== サーバー側：V キー押下処理 =====
    // SHADOW_SHAMAN のときだけ ShadowShamanSkillHandler.v へ委譲する。
    public static void handle(final SkillVPacket packet, final ServerPlayer player) {
        // Checking hasData first matters because NeoForge getData would attach a default value to
        // a player that has none.
        if (!player.hasData(ModAttachments.CHARACTER.get())) {
            return;
        }

        final CharacterData data = player.getData(ModAttachments.CHARACTER.get());
        if (data.character != CharacterType.SHADOW_SHAMAN) {
            return;
        }

        ShadowShamanSkillHandler.v(player);
    }
}
