// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.network.syncher;

/** Names a synched field; T is the type its serializer was defined with. */
public record EntityDataAccessor<T>(int id) {
}
