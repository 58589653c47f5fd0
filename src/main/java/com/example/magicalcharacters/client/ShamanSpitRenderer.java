package com.example.magicalcharacters.client;

import com.example.magicalcharacters.entity.ShamanSpitEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Draws the ward's venom spit as a wobbling green glob with a bright core and a short fading tail
 * behind its motion.
 */
public final class ShamanSpitRenderer extends EntityRenderer<ShamanSpitEntity> {
    public ShamanSpitRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(ShamanSpitEntity entity) {
        return SpellVisualRenderer.WHITE;
    }

    @Override
    public void render(ShamanSpitEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        float time = entity.tickCount + partialTick;
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(SpellVisualRenderer.WHITE));

        // The push and pop keep this translate and spin from reaching whatever is drawn after.
        pose.pushPose();
        // The hitbox is 0.28 tall, so the glob is centred 0.14 above the entity position.
        pose.translate(0.0F, 0.14F, 0.0F);

        // The tail is drawn before the spin so it stays along the real motion.
        Vec3 motion = entity.getDeltaMovement();
        // Below this speed the direction is too small to normalize reliably, so no tail is drawn.
        if (motion.lengthSqr() > 1.0E-6D) {
            Vec3 tail = motion.normalize().scale(-0.9D);
            // The tail reaches 0.9 blocks back and fades from alpha 170 at the glob to 0 at its
            // end.
            SpellVisualRenderer.beam(vc, pose.last().pose(), Vec3.ZERO, tail, 0.09F, 90, 170, 30, 170, 0);
        }

        // Each axis turns at its own rate, so the glob tumbles instead of spinning about one axis.
        pose.mulPose(new Quaternionf().rotationXYZ(time * 0.31F, time * 0.47F, time * 0.19F));
        // The body swells and shrinks by 8% about once every 7 ticks.
        float wobble = 1.0F + 0.08F * (float) Math.sin(time * 0.9F);
        Matrix4f m = pose.last().pose();
        SpellVisualRenderer.box(vc, m, 0.14F * wobble, 70, 150, 25, 230);
        // The core keeps a fixed 0.08 half size inside the wobbling 0.14 body.
        SpellVisualRenderer.box(vc, m, 0.08F, 200, 255, 110, 255);
        pose.popPose();
    }
}
