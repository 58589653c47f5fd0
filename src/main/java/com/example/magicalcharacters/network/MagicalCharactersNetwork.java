/*
 * Registers the mod's custom payloads with NeoForge. register adds a mod-bus listener, and when
 * RegisterPayloadHandlersEvent fires, registerPackets binds each packet's TYPE and STREAM_CODEC to
 * a handler under the "magicalcharacters" namespace. Nine payloads go from client to server and
 * eight from server to client. Server-bound handlers are queued to the main thread here before
 * handle is called with the sender as a ServerPlayer.
 */
package com.example.magicalcharacters.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class MagicalCharactersNetwork {

    /**
     * Private constructor: the class holds only static registration methods.
     */
    private MagicalCharactersNetwork() {
    }

    /**
     * Must be called with the mod event bus before the payload registration event fires, or none
     * of these packets are registered.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(MagicalCharactersNetwork::registerPackets);
    }

    private static void registerPackets(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("magicalcharacters");

        // ctx.player() is cast to ServerPlayer because play-to-server payloads are received on the
        // server; enqueueWork moves handle from the network thread onto the server thread, where
        // it reads and sets player data.
        registrar.playToServer(SkillZPacket.TYPE, SkillZPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> SkillZPacket.handle(pkt, (ServerPlayer) ctx.player())));

        registrar.playToServer(SkillXPacket.TYPE, SkillXPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> SkillXPacket.handle(pkt, (ServerPlayer) ctx.player())));

        registrar.playToServer(SkillCPacket.TYPE, SkillCPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> SkillCPacket.handle(pkt, (ServerPlayer) ctx.player())));

        registrar.playToServer(SpiritCrusherZPacket.TYPE, SpiritCrusherZPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> SpiritCrusherZPacket.handle(pkt, (ServerPlayer) ctx.player())));
        registrar.playToServer(SkillVPacket.TYPE, SkillVPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> SkillVPacket.handle(pkt, (ServerPlayer) ctx.player())));
        // Client-bound handlers are passed straight through without enqueueWork here; the handle
        // methods shown in these files call enqueueWork themselves.
        registrar.playToClient(SpiritCrusherChargeStatePacket.TYPE, SpiritCrusherChargeStatePacket.STREAM_CODEC,
                (pkt, ctx) -> SpiritCrusherChargeStatePacket.handle(pkt, ctx));
        registrar.playToClient(SpiritCrusherCLockPacket.TYPE, SpiritCrusherCLockPacket.STREAM_CODEC,
                (pkt, ctx) -> SpiritCrusherCLockPacket.handle(pkt, ctx));

        registrar.playToServer(CharacterSelectPacket.TYPE, CharacterSelectPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> CharacterSelectPacket.handle(pkt, (ServerPlayer) ctx.player())));
        registrar.playToServer(SpherePacket.TYPE, SpherePacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> SpherePacket.handle(pkt, (ServerPlayer) ctx.player())));
        registrar.playToServer(InvokePacket.TYPE, InvokePacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> InvokePacket.handle(pkt, (ServerPlayer) ctx.player())));
        registrar.playToServer(CastPacket.TYPE, CastPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> CastPacket.handle(pkt, (ServerPlayer) ctx.player())));

        registrar.playToClient(CooldownNotifyPacket.TYPE, CooldownNotifyPacket.STREAM_CODEC,
                (pkt, ctx) -> ctx.enqueueWork(() -> CooldownNotifyPacket.handle(pkt, ctx)));
        registrar.playToClient(OpenCharacterSelectPacket.TYPE, OpenCharacterSelectPacket.STREAM_CODEC,
                (pkt, ctx) -> OpenCharacterSelectPacket.handle(pkt, ctx));
        registrar.playToClient(CharacterSyncPacket.TYPE, CharacterSyncPacket.STREAM_CODEC,
                (pkt, ctx) -> CharacterSyncPacket.handle(pkt, ctx));
        registrar.playToClient(SphereSyncPacket.TYPE, SphereSyncPacket.STREAM_CODEC,
                (pkt, ctx) -> SphereSyncPacket.handle(pkt, ctx));
        registrar.playToClient(WristOffsetPacket.TYPE, WristOffsetPacket.STREAM_CODEC,
                (pkt, ctx) -> WristOffsetPacket.handle(pkt, ctx));
        // Balance values only travel server to client, so this packet has no server-bound
        // registration.
        registrar.playToClient(BalanceConfigSyncPacket.TYPE, BalanceConfigSyncPacket.STREAM_CODEC,
                (pkt, ctx) -> BalanceConfigSyncPacket.handle(pkt, ctx));
    }
}
