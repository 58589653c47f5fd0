// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

/** A mob's path. Mobs here do not path-find, so stopping has no path to drop. */
public class PathNavigation {
    public void stop() {
    }
}
