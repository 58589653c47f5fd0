/*
 * Carries a sphere id from client to server and, for a Magician, appends that sphere to the
 * player's MagicianData. The updated sphere list and spell are sent back at once in a
 * SphereSyncPacket so the client view matches, and END_ROD particles are spawned around the player
 * as feedback.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.MagicianData;
import com.example.magicalcharacters.character.SphereType;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record SpherePacket(int id) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SpherePacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "sphere")
    );

    /**
     * The id is sent as a VarInt, so small values such as 0 to 2 take one byte each.
     */
    public static final StreamCodec<ByteBuf, SpherePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SpherePacket::id,
            SpherePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ===== サーバー側：球状追加処理 =====
    public static void handle(final SpherePacket packet, final ServerPlayer player) {
        // Players with no character attachment, or with a character other than Magician, change
        // nothing and get no reply.
        if (!player.hasData(ModAttachments.CHARACTER.get())) return;
        final CharacterData data = player.getData(ModAttachments.CHARACTER.get());
        if (data.character != CharacterType.MAGICIAN) return;
        // Only ids 0, 1 and 2 pass, so SphereType.fromId never sees a value outside that range
        // from this path; id 3 or -1 returns early.
        if (packet.id() < 0 || packet.id() > 2) return;
        // The attachment is edited through copy() and then written back with setData instead of
        // being mutated in place.
        final MagicianData magician = player.getData(ModAttachments.MAGICIAN.get()).copy();
        magician.push(SphereType.fromId(packet.id()));
        player.setData(ModAttachments.MAGICIAN.get(), magician);
        // The reply maps each stored SphereType to its int id, for example two spheres with ids 2
        // and 0 become the array {2, 0}, along with the current spell string.
        PacketDistributor.sendToPlayer(player, new SphereSyncPacket(
                magician.spheres.stream().mapToInt(SphereType::id).toArray(), magician.spell
        ));
        if (player.level() instanceof ServerLevel level) {
            // Twelve particles are spawned one block above the player's feet, spread 0.35
            // horizontally and 0.5 vertically, with speed 0.03.
            level.sendParticles(
                    ParticleTypes.END_ROD,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    12, 0.35, 0.5, 0.35, 0.03
            );
        }
    }
}
