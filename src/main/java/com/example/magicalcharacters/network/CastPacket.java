/*
 * Server-side handling of a Magician cast request. The client sends an aimed point and,
 * optionally, a clicked block; the handler checks the sender, decides where the stored spell lands
 * and passes that to SpellLogic.cast. Only the final branch uses the sent point as given, while
 * ground spells and Sun Strike get their block from SpellLogic on the server.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterType;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

// target position + optional block pos for ground spells
public record CastPacket(double x, double y, double z, boolean hasBlockTarget, int blockX, int blockY, int blockZ) implements CustomPacketPayload {

    public static final Type<CastPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "cast"));

    /**
     * Writes 3 doubles, a boolean and 3 ints, 37 bytes, and always includes the block coordinates
     * even when hasBlockTarget is false; the reader depends on left-to-right argument evaluation
     * to read them back in that same order.
     */
    public static final StreamCodec<ByteBuf, CastPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> { buf.writeDouble(pkt.x()); buf.writeDouble(pkt.y()); buf.writeDouble(pkt.z());
                                    buf.writeBoolean(pkt.hasBlockTarget()); buf.writeInt(pkt.blockX());
                                    buf.writeInt(pkt.blockY()); buf.writeInt(pkt.blockZ()); },
                    buf -> new CastPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                            buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CastPacket pkt, ServerPlayer player) {
        if (!player.hasData(ModAttachments.CHARACTER)) {
            return;
        }
        if (player.getData(ModAttachments.CHARACTER).character != CharacterType.MAGICIAN) {
            return;
        }
        // Casting needs an empty main hand; any held item drops the request silently.
        if (!player.getMainHandItem().isEmpty()) {
            return;
        }
        // NaN or infinite coordinates end the request before any Vec3 is built or a spell is cast.
        if (!Double.isFinite(pkt.x()) || !Double.isFinite(pkt.y()) || !Double.isFinite(pkt.z())) {
            return;
        }
        Vec3 target = new Vec3(pkt.x(), pkt.y(), pkt.z());
        String spell = player.getData(ModAttachments.MAGICIAN).spell;
        // Deafening Blast is cast from the player's own position; the sent point is not used.
        if ("deafening_blast".equals(spell)) {
            SpellLogic.cast(player, player.position());
        } else if ("sun_strike".equals(spell)) {
            // with the Aghanim upgrade it is cast at the caster's position
            if (SpellLogic.hasAghanimUpgrade(player)) {
                SpellLogic.cast(player, player.position(), null);
            } else {
                // Without the upgrade, Sun Strike still ignores the packet's point and block and
                // takes its block from SpellLogic on the server; a null block or position cancels
                // the cast.
                BlockPos targetBlock = SpellLogic.resolveSunStrikeTargetBlock(player);
                if (targetBlock == null) {
                    return;
                }
                Vec3 serverTarget = SpellLogic.positionForGroundTarget(player.serverLevel(), targetBlock);
                if (serverTarget == null) {
                    return;
                }
                SpellLogic.cast(player, serverTarget, null);
            }
        } else if (SpellLogic.requiresGroundTarget(spell)) {
            // Block coordinates are read only when the flag is set, so a packet with no block
            // target passes null and resolveGroundTargetBlock decides from the flag.
            BlockPos clicked = pkt.hasBlockTarget() ? new BlockPos(pkt.blockX(), pkt.blockY(), pkt.blockZ()) : null;
            BlockPos targetBlock = SpellLogic.resolveGroundTargetBlock(player, pkt.hasBlockTarget(), clicked);
            if (targetBlock == null) {
                return;
            }
            Vec3 serverTarget = SpellLogic.positionForGroundTarget(player.serverLevel(), targetBlock);
            if (serverTarget == null) {
                return;
            }
            SpellLogic.cast(player, serverTarget, targetBlock);
        } else {
            // Every other spell is cast at the client's point through the two-argument overload.
            SpellLogic.cast(player, target);
        }
    }
}
