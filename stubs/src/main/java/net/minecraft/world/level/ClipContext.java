// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray for Level.clip, from one point to another. */
public class ClipContext {
    final Vec3 from;
    final Vec3 to;

    /**
     * The block, fluid and entity arguments are ignored here; Minecraft uses them.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    /** Which block shape the ray hits: OUTLINE is the shape you see. */
    public enum Block {
        OUTLINE
    }

    /** Whether fluids stop the ray: NONE means they don't (the stand-in has no fluids). */
    public enum Fluid {
        NONE
    }
}
