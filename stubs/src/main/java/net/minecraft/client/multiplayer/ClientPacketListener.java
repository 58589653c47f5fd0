// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client's connection: send hands each payload to the sink the host gives it. */
public class ClientPacketListener {
    private final Consumer<CustomPacketPayload> sink;

    public ClientPacketListener(Consumer<CustomPacketPayload> sink) {
        this.sink = sink;
    }

    public void send(CustomPacketPayload payload) {
        sink.accept(payload);
    }
}
