// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.core.particles;

/** A particle kind without parameters: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    /** overrideLimiter is ignored: the stand-in has no particle spawn limit. */
    public SimpleParticleType(boolean overrideLimiter) {
    }
}
