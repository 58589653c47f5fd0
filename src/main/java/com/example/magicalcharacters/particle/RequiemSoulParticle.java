package com.example.magicalcharacters.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Dark red soul wisp of the Heart Collector's Requiem: it rises slowly, swells a little and fades
 * in and out.
 */
public final class RequiemSoulParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float startSize;
    private final float endSize;

    private RequiemSoulParticle(ClientLevel level,
                                double x, double y, double z,
                                double vx, double vy, double vz,
                                SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;

        // Size grows from 0.22–0.30 to 1.4 times that; lifetime is 18–24 ticks.
        this.startSize = 0.22F + level.random.nextFloat() * 0.08F;
        this.endSize = this.startSize * 1.4F;
        this.lifetime = 18 + level.random.nextInt(7);
        this.gravity = 0.0F;
        this.friction = 0.92F;
        this.hasPhysics = false;

        // A small upward lift is added to the spawn velocity, so the wisp drifts up.
        this.yd += 0.01D + level.random.nextDouble() * 0.01D;
        // A random starting roll keeps neighbouring wisps from showing the same angle.
        this.roll = level.random.nextFloat() * (float) Math.PI * 2.0F;
        // Matching oRoll stops the first frame from turning in from roll 0.
        this.oRoll = this.roll;

        // The tint multiplies the sprite's colours, so a white sprite comes out dark red.
        this.setColor(0.62F, 0.06F, 0.09F);
        this.quadSize = this.startSize;
        // Starts invisible and fades in during tick(), like the black smoke.
        this.alpha = 0.0F;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);

        float progress = Math.min(1.0F, (float) this.age / Math.max(1, this.lifetime));
        // A 0.25 wisp grows to 0.35 on its last tick.
        this.quadSize = this.startSize + (this.endSize - this.startSize) * progress;

        // Fades in over 3 ticks and out over the last 6; with lifetime 20 it is fully visible from
        // age 3 to 14.
        float fadeIn = Math.min(1.0F, this.age / 3.0F);
        float fadeOut = 1.0F - Math.max(0.0F, (float) (this.age - this.lifetime + 6) / 6.0F);
        // The peak alpha is 0.85, so the wisp is never fully opaque.
        this.alpha = 0.85F * fadeIn * fadeOut;

        // oRoll is saved before the roll moves, so the frame between ticks turns smoothly; 0.04
        // rad a tick is 0.8 rad over 20 ticks.
        this.oRoll = this.roll;
        this.roll += 0.04F;
    }

    @Override
    public int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public RequiemSoulParticle createParticle(SimpleParticleType type,
                                                  ClientLevel level,
                                                  double x, double y, double z,
                                                  double vx, double vy, double vz) {
            return new RequiemSoulParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
