package com.example.magicalcharacters.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Small glowing orb for the Magician's spheres. Quas, Wex and Exort share this class and differ
 * only by the sprite set their provider was bound to.
 */
public final class MagicianSphereParticle extends TextureSheetParticle {
    /**
     * The sprite set is kept so tick() can pick a new frame as the orb ages.
     */
    private final SpriteSet sprites;
    private final float startSize;

    private MagicianSphereParticle(ClientLevel level,
                                   double x, double y, double z,
                                   double vx, double vy, double vz,
                                   SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;

        // Each orb rolls its size once, 0.14–0.20, and lives 14–19 ticks.
        this.startSize = 0.14F + level.random.nextFloat() * 0.06F;
        this.lifetime = 14 + level.random.nextInt(6);
        this.gravity = 0.0F;
        // The spawn velocity dies out quickly, so the orb settles where it was placed.
        this.friction = 0.90F;
        this.hasPhysics = false;

        this.quadSize = this.startSize;
        // Sets a sprite now so the orb has a texture before its first tick.
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Advances the sprite frame with age, so the set's frames play across the lifetime.
        this.setSpriteFromAge(this.sprites);

        // Shrinks to 40% of its start size over its life, and fades out over the last 5 ticks.
        float progress = Math.min(1.0F, (float) this.age / Math.max(1, this.lifetime));
        // On the last tick a 0.20 orb is drawn at 0.08.
        this.quadSize = this.startSize * (1.0F - 0.6F * progress);
        // With lifetime 16, alpha stays 1 up to age 11 and then drops 0.2 a tick: 0.6 at age 13, 0
        // at age 16.
        this.alpha = 1.0F - Math.max(0.0F, (float) (this.age - this.lifetime + 5) / 5.0F);
    }

    @Override
    public int getLightColor(float partialTick) {
        // The orbs glow, so they are drawn full-bright whatever the light around them.
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // A translucent sheet is needed for the alpha fade to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Each provider is bound to one sprite set, which is how one class serves Quas, Wex and Exort.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public MagicianSphereParticle createParticle(SimpleParticleType type,
                                                     ClientLevel level,
                                                     double x, double y, double z,
                                                     double vx, double vy, double vz) {
            return new MagicianSphereParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
