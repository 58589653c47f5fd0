// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends net.neoforged.bus.api.Event {
}
