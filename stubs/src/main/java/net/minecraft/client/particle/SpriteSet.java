// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.particle;

import net.minecraft.resources.ResourceLocation;

/** The frames of a particle texture; get picks the frame for a particle's age. */
public interface SpriteSet {
    ResourceLocation get(int age, int lifetime);
}
