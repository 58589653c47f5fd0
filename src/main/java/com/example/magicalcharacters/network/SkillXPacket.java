/*
 * Defines an empty payload for the X key and its server handler. RealityScalerHandler.tryActivate
 * is offered the press with argument 1 first, and SkillXHandler.activate runs only when that call
 * returns false.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.reality.RealityScalerHandler;
import com.example.magicalcharacters.skill.SkillXHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record SkillXPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SkillXPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "skill_x")
    );

    /**
     * Carries no fields; the unit codec writes nothing, and decoding yields this shared instance.
     */
    public static final StreamCodec<ByteBuf, SkillXPacket> STREAM_CODEC = StreamCodec.unit(new SkillXPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ===== サーバー側：X キー押下処理 =====
    // RealityScalerHandler が処理した場合はそちらを優先し、通常の X 技は発動しない。
    public static void handle(final SkillXPacket packet, final ServerPlayer player) {
        // No character attachment is checked here, unlike the V packet, and the 1 passed pairs
        // with the 0 used by SkillZPacket.
        if (RealityScalerHandler.tryActivate(player, 1)) return;
        SkillXHandler.activate(player);
    }
}
