/*
 * Draws up to three textured orbs circling a point near the wrist, one per entry in the sphere
 * list, in first-person and third-person views. Each public entry point pushes a pose and moves to
 * the wrist in its own way: the arm part's transform plus a fixed drop, a configured offset, or
 * both. It then mirrors the x axis for the left arm, hands off to drawOrbit and pops the pose.
 * drawOrbit places each orb on a circle whose phase comes from the time argument. drawOrb emits
 * one flat, emissive, translucent quad per orb, with the texture picked by sphere type.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.character.SphereType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class MagicianWristModel {
    /**
     * PIXEL converts model pixels to block units, so ORBIT_RADIUS is 4.2/16 = 0.2625 and WRIST_Y
     * is 10/16 = 0.625.
     */
    private static final float PIXEL = 1.0F / 16.0F;
    private static final float ORBIT_RADIUS = 4.2F * PIXEL;
    /**
     * Half-width of each orb quad, since drawOrb spans -s to +s: 2.1/16 is about 0.131, so each
     * orb is about 0.26 units across.
     */
    private static final float ORB_SIZE = 2.1F * PIXEL;
    private static final float WRIST_Y = 10.0F * PIXEL;

    private static final ResourceLocation QUAS = tex("magician_quas.png");
    private static final ResourceLocation WEX = tex("magician_wex.png");
    private static final ResourceLocation EXORT = tex("magician_exort.png");

    private MagicianWristModel() {
    }

    public static void renderFirstPersonAfterHand(
            PoseStack pose,
            MultiBufferSource buffer,
            int light,
            List<SphereType> spheres,
            float time,
            boolean rightArm,
            ModelPart armPart
    ) {
        if (spheres.isEmpty()) {
            return;
        }

        pose.pushPose();

        // Depth testing and depth writes are switched off so the orbs draw over the hand whatever
        // their depth; both are restored before the pose is popped, and skipping the restore would
        // leave later rendering without depth.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        armPart.translateAndRotate(pose);
        pose.translate(0.0F, WRIST_Y, 0.0F);
        // The configured offset is added after the arm transform and wrist drop, so it is measured
        // in the arm's rotated frame.
        pose.translate((float) WristOffsetConfig.x(), (float) WristOffsetConfig.y(), (float) WristOffsetConfig.z());

        // Negating x mirrors the orbit positions, so the left-arm layout is a mirror image of the
        // right-arm one.
        if (!rightArm) {
            pose.scale(-1.0F, 1.0F, 1.0F);
        }

        drawOrbit(pose, buffer, light, spheres, time);

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();

        pose.popPose();
    }

    public static void renderThirdPerson(
            PoseStack pose,
            MultiBufferSource buffer,
            int light,
            List<SphereType> spheres,
            float time,
            ModelPart armPart,
            boolean rightArm
    ) {
        if (spheres.isEmpty()) {
            return;
        }

        pose.pushPose();

        armPart.translateAndRotate(pose);
        pose.translate(0.0F, WRIST_Y, 0.0F);

        if (!rightArm) {
            pose.scale(-1.0F, 1.0F, 1.0F);
        }

        drawOrbit(pose, buffer, light, spheres, time);

        pose.popPose();
    }

    /**
     * Unlike the other two entry points, no arm transform or WRIST_Y drop is applied; the orbs are
     * placed relative to whatever pose the caller passes, plus the configured offset.
     */
    public static void renderFirstPersonFromEvent(
            PoseStack pose,
            MultiBufferSource buffer,
            int light,
            List<SphereType> spheres,
            float time,
            boolean rightArm
    ) {
        if (spheres.isEmpty()) {
            return;
        }

        pose.pushPose();

        pose.translate((float) WristOffsetConfig.x(), (float) WristOffsetConfig.y(), (float) WristOffsetConfig.z());

        if (!rightArm) {
            pose.scale(-1.0F, 1.0F, 1.0F);
        }

        drawOrbit(pose, buffer, light, spheres, time);

        pose.popPose();
    }

    private static void drawOrbit(
            PoseStack pose,
            MultiBufferSource buffer,
            int light,
            List<SphereType> spheres,
            float time
    ) {
        // Only the first three spheres are drawn and extra entries are ignored; slots sit 120
        // degrees apart and turn together as time grows, e.g. at time 0 slot 1 has angle 2.094,
        // giving x = -0.131 and y = 0.227.
        for (int i = 0; i < spheres.size() && i < 3; i++) {
            double angle = time + (Math.PI * 2.0D * i / 3.0D);
            float x = (float) Math.cos(angle) * ORBIT_RADIUS;
            float y = (float) Math.sin(angle) * ORBIT_RADIUS;

            pose.pushPose();
            // The small negative z shifts each orb off the arm's plane before its quad is drawn.
            pose.translate(x, y, -0.015F);
            drawOrb(pose, buffer, textureFor(spheres.get(i)), light);
            pose.popPose();
        }
    }

    private static ResourceLocation textureFor(SphereType sphere) {
        // The switch has no default, so adding a SphereType constant without a case here stops
        // compilation.
        return switch (sphere) {
            case QUAS -> QUAS;
            case WEX -> WEX;
            case EXORT -> EXORT;
        };
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "magicalcharacters",
                "textures/particle/" + name
        );
    }

    private static void drawOrb(
            PoseStack pose,
            MultiBufferSource buffer,
            ResourceLocation texture,
            int light
    ) {
        // A buffer is fetched per orb because each texture needs its own render type.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucentEmissive(texture));
        Matrix4f m = pose.last().pose();

        float s = ORB_SIZE;

        // Corners run counter-clockwise in x/y, and v is 1 on the bottom edge so the texture
        // appears upright.
        vertex(vc, m, -s, -s, 0.0F, 0.0F, 1.0F, light); // bottom-left
        vertex(vc, m,  s, -s, 0.0F, 1.0F, 1.0F, light); // bottom-right
        vertex(vc, m,  s,  s, 0.0F, 1.0F, 0.0F, light); // top-right
        vertex(vc, m, -s,  s, 0.0F, 0.0F, 0.0F, light); // top-left
    }

    private static void vertex(
            VertexConsumer vc,
            Matrix4f m,
            float x,
            float y,
            float z,
            float u,
            float v,
            int light
    ) {
        // Every vertex is opaque white so texture colours show unchanged, with no damage overlay
        // and a normal facing +z.
        vc.addVertex(m, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0F, 0.0F, 1.0F);
    }
}
