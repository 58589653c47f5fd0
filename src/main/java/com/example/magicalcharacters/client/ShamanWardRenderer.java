/*
 * Renders the ward entity as a swaying column of ten textured body slices topped by a tilted head
 * sprite, all drawn as flat quads rather than a model. Each frame it derives a time value from
 * tick count and partial tick, takes an idle phase from the entity, and computes a strike amount
 * from the entity's attack animation ticks. These drive a per-slice sideways offset and tilt,
 * slight breathing and squash scaling, and a forward lunge of the head. The whole figure is turned
 * to an interpolated aim yaw, and every push on the pose stack is matched by a pop within render.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.entity.ShamanWardEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class ShamanWardRenderer extends EntityRenderer<ShamanWardEntity> {
    private static final ResourceLocation HEAD = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/entity/shaman_ward/head.png");
    private static final ResourceLocation BODY = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/entity/shaman_ward/body.png");

    private static final int BODY_SEGMENTS = 10;
    private static final float BODY_HEIGHT = 2.40F;
    private static final float BODY_WIDTH = 0.62F;
    private static final float HEAD_SIZE = 0.72F;

    public ShamanWardRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.08F;
    }

    @Override
    public ResourceLocation getTextureLocation(ShamanWardEntity entity) {
        // Only the body texture is reported here; render binds both the body and head textures
        // itself.
        return BODY;
    }

    @Override
    public void render(ShamanWardEntity entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        float time = entity.tickCount + partialTicks;
        float phase = entity.getIdlePhase();
        // idle advances 0.07 radians per tick and is offset by the entity's phase, so wards with
        // different phases sway out of step.
        float idle = time * 0.07F + phase;
        // breathe swings the scale between 0.975 and 1.025.
        float breathe = 1.0F + 0.025F * (float) Math.sin(time * 0.095F + phase * 0.73F);
        // rotLerp interpolates by the shortest turn, so crossing the 180-degree wrap does not spin
        // the figure the long way round.
        float renderYaw = Mth.rotLerp(partialTicks, entity.yRotO, entity.getAimYaw());

        float attackTicks = entity.getAttackAnimationTicks();
        // attackTicks over ATTACK_ANIMATION_TICKS is clamped to 0..1 and inverted, so attackPhase
        // rises toward 1 as the ticks fall toward 0; strike = sin(pi * phase) is 0 at both ends
        // and 1 halfway, e.g. ticks at half the full count give phase 0.5 and strike 1.
        float attackPhase = attackTicks > 0.0F ? 1.0F - Math.max(0.0F, Math.min(1.0F, attackTicks / ShamanWardEntity.ATTACK_ANIMATION_TICKS)) : 0.0F;
        float strike = attackPhase > 0.0F ? (float) Math.sin(Math.PI * attackPhase) : 0.0F;

        pose.pushPose();
        // Lowers the whole figure by 0.64 before it is turned.
        pose.translate(0.0D, -0.64D, 0.0D);
        pose.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-renderYaw)));

        VertexConsumer bodyVertex = buffer.getBuffer(RenderType.entityCutoutNoCull(BODY));
        float[] centerX = new float[BODY_SEGMENTS + 1];
        float[] angles = new float[BODY_SEGMENTS];
        float headOffset = 0.0F;

        // Eleven centre points are computed for ten slices; bend scales the sway from 0.45 at the
        // base to 1.0 near t = 0.54 and about 0.59 at the top, and the strike term shifts points
        // toward negative x, more toward the top.
        for (int i = 0; i <= BODY_SEGMENTS; i++) {
            float t = i / (float) BODY_SEGMENTS;
            float bend = 0.45F + 0.55F * (float) Math.sin(Math.PI * t * 0.92F);
            float wave = (float) Math.sin(idle + t * 3.55F) * (0.055F + 0.022F * (1.0F - t));
            float secondary = (float) Math.sin(idle * 0.58F + t * 6.40F + 0.70F) * 0.015F;
            float attackBend = -strike * (0.020F + 0.030F * t);
            centerX[i] = (wave + secondary + attackBend) * bend;
            // After the loop this holds centerX[10], the top point, so the head follows the body's
            // sway.
            headOffset = centerX[i];
            if (i > 0) {
                float down = BODY_HEIGHT / BODY_SEGMENTS;
                float dx = centerX[i] - centerX[i - 1];
                // Tilts each slice toward the next centre point, once that point is known.
                // atan2(dx, down) gives the angle away from vertical across one segment height of
                // 0.24.
                angles[i - 1] = (float) Math.atan2(dx, down);
            }
        }

        pose.pushPose();
        // During a strike the slices widen by up to 8% and shorten by up to 6.5%; this scale is
        // popped before the head is drawn.
        pose.scale(1.0F + strike * 0.080F, 1.0F - strike * 0.065F, 1.0F);

        for (int i = 0; i < BODY_SEGMENTS; i++) {
            pose.pushPose();
            float y = i * (BODY_HEIGHT / BODY_SEGMENTS);
            // Each slice is 2.5% taller than its 0.24 spacing, so it overlaps the slice above
            // after tilting.
            float h = (BODY_HEIGHT / BODY_SEGMENTS) * 1.025F;
            float angle = angles[i];
            float centerBlend = centerX[i];
            pose.translate(centerBlend, y, 0.0D);
            pose.mulPose(new Quaternionf().rotationZ(angle));
            // The width factor ranges from 0.945 to 1.015 of BODY_WIDTH; the quad is always
            // emitted BODY_WIDTH wide and this ratio goes into the scale instead.
            float width = BODY_WIDTH * (0.98F + 0.035F * (float) Math.sin(i * 0.78F + phase));
            // A strike adds up to 2% extra breadth at the base slice, falling to 0.2% at slice 9.
            float bodyBreathe = breathe * (1.0F + strike * 0.020F * (1.0F - i / (float) BODY_SEGMENTS));
            pose.scale((width / BODY_WIDTH) * bodyBreathe, bodyBreathe, 1.0F);
            // Slice i samples one tenth of the texture, with v running from 1 at the base to 0 at
            // the top, e.g. slice 0 uses v 0.9 to 1.0.
            float topV = 1.0F - ((i + 1) / (float) BODY_SEGMENTS);
            float bottomV = 1.0F - (i / (float) BODY_SEGMENTS);
            drawSpriteSlice(bodyVertex, pose.last().pose(), -BODY_WIDTH * 0.5F, 0.0F, BODY_WIDTH, h, topV, bottomV, packedLight);
            pose.popPose();
        }
        pose.popPose();

        pose.pushPose();
        // The head sits 0.075 above the body top with a small bob, follows the top point's sway,
        // and moves 0.17 further along +z at full strike.
        pose.translate(headOffset + strike * 0.015F, BODY_HEIGHT + 0.075F + 0.018F * (float) Math.sin(idle * 1.10F), 0.06D + strike * 0.170D);
        // Tilted 45 degrees about X before scaling, so the sprite leans instead of standing
        // upright.
        pose.mulPose(new Quaternionf().rotationX((float) Math.toRadians(-45.0F)));
        pose.scale(HEAD_SIZE * (1.0F + strike * 0.045F), HEAD_SIZE * (1.0F - strike * 0.015F), 1.0F);
        VertexConsumer headVertex = buffer.getBuffer(RenderType.entityCutoutNoCull(HEAD));
        // A unit quad centred on the origin, so HEAD_SIZE sets its on-screen size directly.
        drawSprite(headVertex, pose.last().pose(), -0.5F, -0.5F, 1.0F, 1.0F, packedLight);
        pose.popPose();

        pose.popPose();
    }

    private static void drawSprite(VertexConsumer vertex, Matrix4f m, float x0, float y0, float w, float h, int light) {
        float x1 = x0 + w;
        float y1 = y0 + h;
        addVertex(vertex, m, x0, y0, 0.0F, 0.0F, 1.0F, light);
        addVertex(vertex, m, x1, y0, 0.0F, 1.0F, 1.0F, light);
        addVertex(vertex, m, x1, y1, 0.0F, 1.0F, 0.0F, light);
        addVertex(vertex, m, x0, y1, 0.0F, 0.0F, 0.0F, light);
    }

    private static void drawSpriteSlice(VertexConsumer vertex, Matrix4f m, float x0, float y0, float w, float h, float v0, float v1, int light) {
        float x1 = x0 + w;
        float y1 = y0 + h;
        // v1 goes on the bottom edge and v0 on the top, matching the band each body slice samples.
        addVertex(vertex, m, x0, y0, 0.0F, 0.0F, v1, light);
        addVertex(vertex, m, x1, y0, 0.0F, 1.0F, v1, light);
        addVertex(vertex, m, x1, y1, 0.0F, 1.0F, v0, light);
        addVertex(vertex, m, x0, y1, 0.0F, 0.0F, v0, light);
    }

    private static void addVertex(VertexConsumer vertex, Matrix4f m, float x, float y, float z, float u, float v, int light) {
        vertex.addVertex(m, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0F, 0.0F, 1.0F);
    }
}
