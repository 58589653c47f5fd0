// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.LivingEntity;

/** A renderer that draws its entity through a model M. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M> extends EntityRenderer<T> {
    private final M model;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        super(context);
        this.model = model;
    }

    public M getModel() {
        return model;
    }
}
