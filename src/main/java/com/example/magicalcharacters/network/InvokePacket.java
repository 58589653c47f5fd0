/*
 * Server-side Invoke: for a Magician sender it turns the current spheres into a spell through
 * SpellLogic.identify, stores the result and sends the spheres and spell back to that player in a
 * SphereSyncPacket. The packet has no fields; its arrival alone is the request.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.MagicianData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

// identifies the spell from the current spheres via SpellLogic and syncs it
public record InvokePacket() implements CustomPacketPayload {

    public static final Type<InvokePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "invoke"));

    /**
     * A unit codec writes nothing and decodes every packet to this one instance.
     */
    public static final StreamCodec<ByteBuf, InvokePacket> STREAM_CODEC =
            StreamCodec.unit(new InvokePacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(InvokePacket pkt, ServerPlayer player) {
        if (!player.hasData(ModAttachments.CHARACTER)) {
            return;
        }
        if (player.getData(ModAttachments.CHARACTER).character != CharacterType.MAGICIAN) {
            return;
        }
        // The identify result is set on a copy, which then replaces the attachment through setData
        // instead of the stored object being changed in place.
        MagicianData data = player.getData(ModAttachments.MAGICIAN).copy();
        data.spell = SpellLogic.identify(data.spheres);
        player.setData(ModAttachments.MAGICIAN, data);
        PacketDistributor.sendToPlayer(player, new SphereSyncPacket(
                data.spheres.stream().mapToInt(s -> s.id()).toArray(), data.spell));
    }
}
