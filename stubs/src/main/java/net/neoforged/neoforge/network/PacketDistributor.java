// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    /** Set by the host to carry a payload to a player's client; while null, payloads are dropped. */
    public static BiConsumer<ServerPlayer, CustomPacketPayload> toClient;

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        if (toClient == null) return;
        toClient.accept(player, payload);
        for (CustomPacketPayload p : more) toClient.accept(player, p);
    }
}
