// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /** MOTION_BLOCKING_NO_LEAVES: the top block with collision that is not leaves. */
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
