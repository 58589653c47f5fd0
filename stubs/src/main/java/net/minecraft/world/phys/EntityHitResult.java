// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** Where a ray met an entity's box (the client's pick); which entity is not kept, nothing asks. */
public class EntityHitResult extends HitResult {
    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
