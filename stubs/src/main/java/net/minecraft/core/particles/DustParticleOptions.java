// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/**
 * The scale is kept as given here; the game clamps it to 0.01-4.
 */
public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
}
