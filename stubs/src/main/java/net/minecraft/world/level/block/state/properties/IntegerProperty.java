// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

/** A block state property holding a whole number from min to max. */
public record IntegerProperty(String name, int min, int max) {
    /**
     * No range check here; Minecraft rejects a negative min, or a max not above min.
     */
    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }
}
