// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.nbt;

/** A value that can be stored under a key of a CompoundTag. */
public interface Tag {
    Tag copy();
}
