// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.network.syncher;

/** The value type of a synched field; values are held as plain Java objects here. */
public final class EntityDataSerializer<T> {
}
