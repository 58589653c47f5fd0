/*
 * Serves three particle looks from one class, and each nested provider fixes its start size, end
 * size, lifetime and starting alpha. Each tick advances the sprite animation, moves the size
 * linearly from start to end, and fades alpha to zero over the last five ticks of life. With no
 * gravity and no collisions, a particle moves only by the velocity it was spawned with. It renders
 * translucent and at full brightness, whatever the light around it.
 */
package com.example.magicalcharacters.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

public final class ShadowShamanParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float startSize;
    private final float endSize;
    private final float startAlpha;

    private ShadowShamanParticle(ClientLevel level,
                                 double x, double y, double z,
                                 double vx, double vy, double vz,
                                 SpriteSet sprites,
                                 float startSize,
                                 float endSize,
                                 int lifetime,
                                 float alpha) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        this.startSize = startSize;
        this.endSize = endSize;
        this.startAlpha = alpha;
        this.lifetime = lifetime;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        // At age 0 this picks the first frame, so the particle has a sprite before its first tick.
        this.setSpriteFromAge(sprites);
        this.quadSize = startSize;
        // This sets only the initial alpha; tick writes alpha directly from startAlpha from then
        // on.
        this.setAlpha(alpha);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);

        // Linear progress capped at 1; Math.max keeps a zero lifetime from dividing by zero.
        float progress = Math.min(1.0F, (float) this.age / Math.max(1, this.lifetime));
        this.quadSize = this.startSize + (this.endSize - this.startSize) * progress;

        // The ratio stays negative, and so clamps to 0 and fade stays 1, until five ticks before
        // the end. With lifetime 20, age 17 gives (17 − 20 + 5) / 5 = 0.4, so fade is 0.6, and at
        // age 20 fade is 0.
        float fade = 1.0F - Math.max(0.0F, (float) (this.age - this.lifetime + 5) / 5.0F);
        this.alpha = this.startAlpha * fade;
    }

    @Override
    public int getLightColor(float partialTicks) {
        // FULL_BRIGHT packs maximum block and sky light, so the particle renders full-bright
        // regardless of surrounding light.
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static final class SmokeProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public SmokeProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public ShadowShamanParticle createParticle(SimpleParticleType type,
                                                   ClientLevel level,
                                                   double x, double y, double z,
                                                   double vx, double vy, double vz) {
            // Smoke puff: grows from 0.65 to 1.75 over 20 ticks at alpha 0.72, fading only in its
            // last five ticks.
            return new ShadowShamanParticle(level, x, y, z, vx, vy, vz, this.sprites, 0.65F, 1.75F, 20, 0.72F);
        }
    }

    public static final class LightningProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public LightningProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public ShadowShamanParticle createParticle(SimpleParticleType type,
                                                   ClientLevel level,
                                                   double x, double y, double z,
                                                   double vx, double vy, double vz) {
            // Lightning spark: shrinks from 0.20 to 0.055 over 5 ticks at full alpha. Because the
            // lifetime equals the fade window, it fades from its first tick, for example to 0.8 at
            // age 1.
            return new ShadowShamanParticle(level, x, y, z, vx, vy, vz, this.sprites, 0.20F, 0.055F, 5, 1.0F);
        }
    }

    public static final class GlyphProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public GlyphProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public ShadowShamanParticle createParticle(SimpleParticleType type,
                                                   ClientLevel level,
                                                   double x, double y, double z,
                                                   double vx, double vy, double vz) {
            // Glyph: grows slightly, from 0.34 to 0.46, over 14 ticks at alpha 0.95, and holds
            // full opacity until age 9.
            return new ShadowShamanParticle(level, x, y, z, vx, vy, vz, this.sprites, 0.34F, 0.46F, 14, 0.95F);
        }
    }
}
