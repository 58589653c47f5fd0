// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.monster.Endermite;

/** Only a mixin target here: the host builds no vanilla renderers. */
public abstract class EndermiteRenderer extends EntityRenderer<Endermite> {
    protected EndermiteRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
