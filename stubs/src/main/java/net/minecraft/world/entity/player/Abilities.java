// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.entity.player;

/** What the game mode lets a player do. */
public class Abilities {
    /**
     * Only invulnerable here; Minecraft's Abilities also has flying, mayfly, instabuild and more.
     */
    public boolean invulnerable;
}
