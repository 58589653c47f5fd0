/*
 * Draws a client-side puff of dark smoke that swells and fades in and then out over 20 to 24
 * ticks. The constructor picks a random size range, peak alpha and fade durations for each puff,
 * adds a slight drift and rise, and nudges the spawn point 0.18 blocks away from the camera. Each
 * tick then advances the sprite animation, eases the size from start to end along a smoothstep
 * curve, and sets alpha from a fade-in curve multiplied by a fade-out curve. The nested Provider
 * holds the sprite set and builds one particle per spawn.
 */
package com.example.magicalcharacters.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

public final class RequiemBlackSmokeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float startSize;
    private final float endSize;
    private final float peakAlpha;
    private final float fadeInTicks;
    private final float fadeOutTicks;

    private RequiemBlackSmokeParticle(ClientLevel level,
                                      double x, double y, double z,
                                      double vx, double vy, double vz,
                                      SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;

        // Per-puff ranges: start size 0.42 to 0.60, end size 1.9 to 2.4, peak alpha 0.52 to 0.62,
        // fade-in 2.4 to 3.6 ticks and fade-out 8 to 11 ticks.
        this.startSize = 0.42F + level.random.nextFloat() * 0.18F;
        this.endSize = 1.9F + level.random.nextFloat() * 0.5F;
        this.peakAlpha = 0.52F + level.random.nextFloat() * 0.1F;
        this.fadeInTicks = 2.4F + level.random.nextFloat() * 1.2F;
        this.fadeOutTicks = 8.0F + level.random.nextFloat() * 3.0F;

        // nextInt(5) yields 0 to 4, so the lifetime is 20 to 24 ticks.
        this.lifetime = 20 + level.random.nextInt(5);
        this.gravity = 0.0F;
        this.friction = 0.94F;
        this.hasPhysics = false;

        // Adds to the spawn velocity a horizontal jitter of up to ±0.004 per axis and an upward
        // push of 0.004 to 0.010; friction 0.94 damps all of it each tick.
        this.xd += (level.random.nextDouble() - 0.5D) * 0.008D;
        this.yd += 0.004D + level.random.nextDouble() * 0.006D;
        this.zd += (level.random.nextDouble() - 0.5D) * 0.008D;
        this.roll = (level.random.nextFloat() - 0.5F) * 0.35F;
        // Matching oRoll to roll keeps the first frame from interpolating the rotation from zero.
        this.oRoll = this.roll;

        this.setColor(0.28F, 0.28F, 0.30F);

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameRenderer != null) {
            var cameraPos = minecraft.gameRenderer.getMainCamera().getPosition();
            Vec3 fromCamera = new Vec3(this.x - cameraPos.x, this.y - cameraPos.y, this.z - cameraPos.z);
            // Skips the nudge when the puff sits at the camera, because the direction away from it
            // is then undefined.
            if (fromCamera.lengthSqr() > 1.0E-6D) {
                Vec3 offset = fromCamera.normalize().scale(0.18D);
                // setPos moves the bounding box too, which the particle's movement reads back.
                this.setPos(this.x + offset.x, this.y + offset.y, this.z + offset.z);
                // Resetting the previous position keeps the first frame from interpolating from
                // the spot before the nudge.
                this.xo = this.x;
                this.yo = this.y;
                this.zo = this.z;
            }
        }

        this.quadSize = this.startSize;
        // Starts invisible; the fade-in in tick raises alpha from here.
        this.alpha = 0.0F;
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public void tick() {
        super.tick();

        this.setSpriteFromAge(this.sprites);

        // Example: age 10 of lifetime 20 gives 0.5, smooth(0.5) is 0.5, so the size sits halfway
        // between start and end. Math.max guards against a zero lifetime.
        float progress = clamp01((float) this.age / Math.max(1, this.lifetime));
        float scaleProgress = smooth(progress);
        this.quadSize = this.startSize + (this.endSize - this.startSize) * scaleProgress;

        float visibilityIn = smooth(this.age / this.fadeInTicks);
        // Fade-out begins fadeOutTicks before the end. With lifetime 20 and fadeOut 8 it starts at
        // age 12, and at age 16 the ratio 0.5 gives visibilityOut 0.5; earlier ages clamp to 1.
        float visibilityOut = 1.0F - smooth((this.age - (this.lifetime - this.fadeOutTicks)) / this.fadeOutTicks);
        this.alpha = this.peakAlpha * visibilityIn * visibilityOut;

        this.oRoll = this.roll;
        // A slow constant spin of 0.0025 radians per tick, with the old roll saved first so
        // rendering can interpolate between the two.
        this.roll += 0.0025F;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Smoothstep, 3x² − 2x³ on the clamped input, flat at both ends; for example 0.25 maps to
     * 0.15625.
     */
    private static float smooth(float value) {
        float clamped = clamp01(value);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public RequiemBlackSmokeParticle createParticle(SimpleParticleType type,
                                                        ClientLevel level,
                                                        double x, double y, double z,
                                                        double vx, double vy, double vz) {
            return new RequiemBlackSmokeParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
