/*
 * Server handling of the skill-C request. Reality Scaler gets first claim on it; otherwise
 * SkillCHandler.activate runs, except that a Heart Collector request is dropped unless the client
 * confirmed its charge.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.reality.RealityScalerHandler;
import com.example.magicalcharacters.skill.SkillCHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

// Heart Collector activation is gated by the client's charge confirmation
public record SkillCPacket(boolean requiemChargeConfirmed) implements CustomPacketPayload {

    public static final Type<SkillCPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "skill_c"));

    /**
     * The confirmation flag travels as a single boolean byte.
     */
    public static final StreamCodec<ByteBuf, SkillCPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SkillCPacket::requiemChargeConfirmed,
                    SkillCPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SkillCPacket pkt, ServerPlayer player) {
        // When tryActivate with 2 returns true, the request is used up and no character skill
        // runs.
        if (RealityScalerHandler.tryActivate(player, 2)) {
            return;
        }
        // Only a Heart Collector needs the flag; other characters, and players with no character
        // attachment, reach activate whatever the flag holds.
        if (player.hasData(ModAttachments.CHARACTER)
                && player.getData(ModAttachments.CHARACTER).character == CharacterType.HEART_COLLECTOR
                && !pkt.requiemChargeConfirmed()) {
            return;
        }
        SkillCHandler.activate(player);
    }
}
