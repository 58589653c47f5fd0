// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.neoforged.neoforge.event.tick;

/** Around one server tick: Pre before the entities tick, Post after. */
public abstract class ServerTickEvent extends net.neoforged.bus.api.Event {
    public static class Pre extends ServerTickEvent {
    }

    public static class Post extends ServerTickEvent {
    }
}
