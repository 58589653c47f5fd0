/*
 * Defines an empty payload for the Z key and its server handler. RealityScalerHandler.tryActivate
 * is called with argument 0, and SkillZHandler.activate runs only if that returns false.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.reality.RealityScalerHandler;
import com.example.magicalcharacters.skill.SkillZHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record SkillZPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SkillZPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "skill_z")
    );

    /**
     * The unit codec sends no bytes, so the payload type alone signals the key press.
     */
    public static final StreamCodec<ByteBuf, SkillZPacket> STREAM_CODEC = StreamCodec.unit(new SkillZPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ===== サーバー側：Z キー押下処理 =====
    // RealityScalerHandler が処理した場合はそちらを優先し、通常の Z 技は発動しない。
    public static void handle(final SkillZPacket packet, final ServerPlayer player) {
        // There is no character check before either call, and passing 0 here distinguishes this
        // press from the X packet's 1.
        if (RealityScalerHandler.tryActivate(player, 0)) return;
        SkillZHandler.activate(player);
    }
}
