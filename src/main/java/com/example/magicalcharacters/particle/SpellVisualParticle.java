package com.example.magicalcharacters.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Shared particle for spell visuals.
 * The x velocity passed at spawn also selects the visual style:
 *
 * Visual Styles:
 *   dx > 10:   Fast growing shockwave (blast)
 *   dx > 5:    Sliding ground flame (dy, dz = direction)
 *   dx > 2:    Stationary flame burst
 *   dx > 1:    Soft medium sphere
 *   otherwise: Large burst
 */
public class SpellVisualParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float startScale;
    private final float endScale;
    private final boolean grow;

    protected SpellVisualParticle(ClientLevel level,
                                   double x, double y, double z,
                                   double vx, double vy, double vz,
                                   SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);

        this.sprites = sprites;
        setSpriteFromAge(sprites);

        this.gravity = 0.0F;
        this.hasPhysics = false;
        this.setAlpha(1.0F);
        // The x velocity carries the style code, not a motion: the particle stays where it is
        // spawned unless its style below slides it.
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;

        // The thresholds are checked from largest down, so a value of 12 selects the blast and not
        // the lower styles. Values of 1.0 or less, including zero and negatives, fall to the large
        // burst.
        if (vx > 10.0) {
            // FAST GROWING BLAST — shockwave that expands outward
            this.startScale = 0.01F;
            this.endScale = 24.0F;
            this.grow = true;
            this.lifetime = 14;
        } else if (vx > 5.0) {
            // SLIDING GROUND FLAME
            // Velocity encoding: dx selects the style, dy = dirX, dz = dirZ
            this.startScale = 2.2F;
            this.endScale = 2.2F;
            this.grow = false;
            this.lifetime = 24;
            // Slide horizontally in the direction of the spell
            this.xd = vy * 0.5; // dirX component
            this.yd = 0.0;
            this.zd = vz * 0.5; // dirZ component
        } else if (vx > 2.0) {
            // STATIONARY FLAME BURST
            this.startScale = 2.8F;
            this.endScale = 2.8F;
            this.grow = false;
            this.lifetime = 12;
        } else if (vx > 1.0) {
            // SOFT MEDIUM SPHERE
            this.startScale = 4.5F;
            this.endScale = 4.5F;
            this.grow = false;
            this.lifetime = 20;
        } else {
            // LARGE BURST
            this.startScale = 5.0F;
            this.endScale = 5.0F;
            this.grow = false;
            this.lifetime = 10;
        }

        this.quadSize = this.startScale;
    }

    @Override
    public void tick() {
        super.tick();

        this.setSpriteFromAge(sprites);

        if (this.grow) {
            // Dividing by lifetime - 1 makes the blast reach its full 24 size at age 13 of 14, the
            // last tick before removal.
            float progress = Math.min(1.0F, (float) this.age / Math.max(1, this.lifetime - 1));
            this.quadSize = this.startScale + (this.endScale - this.startScale) * progress;
        }

        // Fade out near end of lifetime
        this.alpha = 1.0F - Math.max(0.0F, (float) (this.age - this.lifetime + 4) / 4.0F);
    }

    @Override
    public int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public SpellVisualParticle createParticle(SimpleParticleType type,
                                                  net.minecraft.client.multiplayer.ClientLevel level,
                                                  double x, double y, double z,
                                                  double vx, double vy, double vz) {
            return new SpellVisualParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
