// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.util;

/** Random numbers for a level or an entity, backed by java.util.Random. */
public class RandomSource extends java.util.Random {
    public static RandomSource create() {
        return new RandomSource();
    }
}
