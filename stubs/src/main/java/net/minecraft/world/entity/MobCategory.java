// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Only MISC here; Minecraft has more categories, such as MONSTER.
     */
    MISC
}
