package com.example.magicalcharacters.client;

import com.example.magicalcharacters.entity.SpellVisualEntity;
import com.example.magicalcharacters.network.SpellLogic;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Draws every mode of the Magician and Reality Scaler spell visual from its synced mode, scale and
 * alpha, with plain full-bright geometry on a solid white texture so vertex colour alone sets the
 * look. Sun strikes are skipped here and drawn by renderSunstrikesAfterWeather instead.
 *
 * The geometry helpers are shared with the Shadow Shaman beam and spit renderers.
 */
public final class SpellVisualRenderer extends EntityRenderer<SpellVisualEntity> {
    static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/misc/solid_white.png");
    /**
     * Pieces per full circle for plain rings.
     */
    private static final int SEGMENTS = 32;
    /**
     * Sun strikes whose base is farther than this from the camera on any axis are not drawn.
     */
    private static final double SUNSTRIKE_VIEW_RANGE = 192.0D;
    /**
     * The lives the server gives these modes (SpellLogic's sun strike delay + 4 and EMP lightning,
     * RealityScalerHandler's field; the EMP's is SpellLogic.getEmpLifeTicks()): a client copy knows
     * only its own age, so its progress is getAnimation01 of these.
     */
    private static final int SUNSTRIKE_LIFE_TICKS = 20;
    /**
     * These must match the server's lives, or the animations end early or run past the strike.
     */
    private static final int EMP_LIGHTNING_LIFE_TICKS = 6;
    private static final int REALITY_FIELD_LIFE_TICKS = 440;

    public SpellVisualRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(SpellVisualEntity entity) {
        return WHITE;
    }

    @Override
    public boolean shouldRender(SpellVisualEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Sun strikes belong to the level stage listener below.
        return entity.getMode() != SpellVisualEntity.SUNSTRIKE && super.shouldRender(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void render(SpellVisualEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        float alpha = entity.getVisualAlpha();
        int mode = entity.getMode();
        // Sun strikes are drawn by the level stage listener. A fully faded visual would add
        // nothing, so its geometry is skipped.
        if (mode == SpellVisualEntity.SUNSTRIKE || alpha <= 0.0F) {
            return;
        }

        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(WHITE));
        float scale = entity.getScale();
        // Modes turn or move the pose; the pop below undoes that for later entities.
        pose.pushPose();
        switch (mode) {
            case SpellVisualEntity.BLAST -> renderBlast(entity, partialTick, pose, vc, scale, alpha);
            case SpellVisualEntity.BLAST_SHARD -> renderBlastShard(entity, partialTick, pose, vc, alpha);
            case SpellVisualEntity.TORNADO -> renderTornado(entity, partialTick, pose, vc, scale, alpha);
            case SpellVisualEntity.METEOR -> renderMeteor(entity, partialTick, pose, vc, scale, alpha);
            case SpellVisualEntity.EMP -> renderEmp(entity, partialTick, pose, vc, scale, alpha);
            case SpellVisualEntity.EMP_LIGHTNING -> renderEmpLightning(entity, partialTick, pose, vc, scale, alpha);
            case SpellVisualEntity.REALITY_FIELD -> renderRealityField(entity, partialTick, pose, vc, scale, alpha);
            case SpellVisualEntity.REALITY_HOLE -> renderRealityHole(entity, partialTick, pose, vc, scale, alpha);
            // Unknown modes draw nothing.
            default -> {
            }
        }
        pose.popPose();
    }

    /**
     * Deafening Blast: a ground sheet with a curved front wall that grows like the server's hit
     * area, from 2.4 to 21 blocks long and 2.16 to 2.7 half-wide over 18 ticks.
     */
    private static void renderBlast(SpellVisualEntity e, float partial, PoseStack pose, VertexConsumer vc, float scale, float alpha) {
        // Progress stops at 1 after 18 ticks, so the sheet then keeps full size. Halfway, length
        // is 3 * (0.8 + 3.1) = 11.7 and width is 3 * 0.81 = 2.43.
        float progress = Math.min(1.0F, (e.getAge() + partial) / 18.0F);
        float length = 3.0F * (0.8F + progress * 6.2F);
        float width = 3.0F * (0.72F + progress * 0.18F);
        // The server turns the entity to face its motion when it spawns, so the yaw gives the
        // travel direction; local +Z is drawn as forward.
        pose.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-e.getYRot())));
        Matrix4f m = pose.last().pose();
        // Alpha drops to half by the end and is capped at 0.8 of the visual's alpha.
        int a = a(alpha * (1.0F - 0.5F * progress) * 0.8F);
        float wallHeight = 1.8F * scale;
        int parts = 12;
        for (int i = 0; i < parts; i++) {
            // The front bends back toward the sides, by up to 1.5 blocks at the edges.
            float s0 = -1.0F + 2.0F * i / parts;
            float s1 = -1.0F + 2.0F * (i + 1) / parts;
            float x0 = s0 * width, x1 = s1 * width;
            float z0 = length - 1.5F * s0 * s0, z1 = length - 1.5F * s1 * s1;
            // Sheet from the caster side (clear) to the front (bright), then the wall fading upward.
            quad(vc, m, x0 * 0.3F, 0.08F, 0.0F, x1 * 0.3F, 0.08F, 0.0F, x1, 0.08F, z1, x0, 0.08F, z0, 150, 200, 255, 0, a);
            quad(vc, m, x0, 0.0F, z0, x1, 0.0F, z1, x1, wallHeight, z1, x0, wallHeight, z0, 190, 225, 255, a, 0);
        }
    }

    /**
     * Blessing blast: a ring that widens like the server's hit circle, from radius 0.07 to 6.6
     * over 10 ticks, with a low wall on its edge.
     */
    private static void renderBlastShard(SpellVisualEntity e, float partial, PoseStack pose, VertexConsumer vc, float alpha) {
        float progress = Math.min(1.0F, (e.getAge() + partial) / 10.0F);
        // Radius is 0.072 at the start, 2.4 * 1.39 = 3.336 halfway, and 6.6 from tick 10 on.
        float radius = 2.4F * (0.03F + progress * 2.72F);
        Matrix4f m = pose.last().pose();
        int a = a(alpha * (1.0F - 0.6F * progress) * 0.85F);
        // The inner edge is kept at 0 or more while the ring is still small. The 1.2-wide ground
        // ring fades from clear inside to bright at its edge.
        band(vc, m, Math.max(0.0F, radius - 1.2F), 0.08F, radius, 0.08F, SEGMENTS, 0.0F, 0.0F, 1, 170, 225, 255, 0, a);
        // A 1.3-block wall on the ring's edge, fading upward.
        band(vc, m, radius, 0.0F, radius, 1.3F, SEGMENTS, 0.0F, 0.0F, 1, 200, 235, 255, a, 0);
    }

    /**
     * Tornado: a striped funnel 12 blocks tall that widens toward the top; the stripes turn with
     * the entity's spin and lag behind more the higher they are.
     */
    private static void renderTornado(SpellVisualEntity e, float partial, PoseStack pose, VertexConsumer vc, float scale, float alpha) {
        Matrix4f m = pose.last().pose();
        float spin = e.getSpin(partial);
        float height = 12.0F * scale;
        int layers = 10;
        int a = a(alpha * 0.4F);
        for (int i = 0; i < layers; i++) {
            float t0 = i / (float) layers;
            float t1 = (i + 1) / (float) layers;
            // Radius is (0.6 + 4t²) times scale: at scale 1 that is 0.6 at the base, 1.6 halfway
            // and 4.6 at the top.
            float r0 = (0.6F + 4.0F * t0 * t0) * scale;
            float r1 = (0.6F + 4.0F * t1 * t1) * scale;
            // The twist drops by 0.25 radians per layer, 2.5 over the full height.
            band(vc, m, r0, t0 * height, r1, t1 * height, 16, spin - t0 * 2.5F, spin - t1 * 2.5F, 2,
                    215, 225, 232, a, a);
        }
    }

    /**
     * Chaos Meteor: a dark rolling rock inside a glowing fire shell, with a flame tail opposite to
     * its motion.
     */
    private static void renderMeteor(SpellVisualEntity e, float partial, PoseStack pose, VertexConsumer vc, float scale, float alpha) {
        float size = 1.7F * scale;
        // Lifts the rock by its half size so its bottom rests at the entity position.
        pose.translate(0.0F, size * 0.5F, 0.0F);
        Vec3 motion = e.getDeltaMovement();
        if (motion.lengthSqr() > 1.0E-6D) {
            // The tail is drawn before the roll so it keeps pointing back along the real path;
            // it is longer while falling (motion downward) than while rolling on the ground.
            Vec3 tail = motion.normalize().scale(-(motion.y < -1.0E-6D ? 5.0D : 2.5D) * scale);
            beam(vc, pose.last().pose(), Vec3.ZERO, tail, 0.7F * size, 255, 120, 25, a(alpha * 0.7F), 0);
        }
        float roll = e.getMeteorRoll(partial);
        pose.mulPose(new Quaternionf().rotationXYZ(roll, roll * 0.6F, roll * 0.3F));
        Matrix4f m = pose.last().pose();
        box(vc, m, size * 0.5F, 70, 25, 10, a(alpha * 0.92F));
        // The shell's half size is 0.62 of size against the rock's 0.5, so it wraps the rock.
        box(vc, m, size * 0.62F, 255, 110, 20, a(alpha * 0.35F));
    }

    /**
     * EMP: a flattened dome 6 blocks wide and 3 high that pulses and brightens as the
     * detonation nears, with a bright edge on the ground.
     */
    private static void renderEmp(SpellVisualEntity e, float partial, PoseStack pose, VertexConsumer vc, float scale, float alpha) {
        Matrix4f m = pose.last().pose();
        float time = e.tickCount + partial;
        // Progress follows the server's EMP life. The pulse quickens from 0.3 to 0.8 radians a
        // tick as detonation nears.
        float progress = e.getAnimation01(SpellLogic.getEmpLifeTicks());
        float pulse = 0.6F + 0.4F * (float) Math.sin(time * (0.3F + progress * 0.5F));
        float radius = 6.0F * scale;
        float turn = time * 0.05F;
        int bands = 6;
        for (int i = 0; i < bands; i++) {
            double lat0 = Math.PI * 0.5D * i / bands;
            double lat1 = Math.PI * 0.5D * (i + 1) / bands;
            // Alpha rises from 12% to 40% of the visual alpha over the life, times the pulse,
            // which swings between 0.2 and 1.
            int a = a(alpha * (0.12F + 0.28F * progress) * pulse);
            // Latitudes run from 0 to 90 degrees, and heights are taken at half the radius, which
            // flattens the dome.
            band(vc, m, radius * (float) Math.cos(lat0), radius * 0.5F * (float) Math.sin(lat0),
                    radius * (float) Math.cos(lat1), radius * 0.5F * (float) Math.sin(lat1),
                    24, turn, turn, 1, 110, 150, 255, a, a);
        }
        band(vc, m, radius - 0.4F, 0.06F, radius, 0.06F, SEGMENTS, 0.0F, 0.0F, 1, 170, 200, 255, a(alpha * 0.8F * pulse), a(alpha * 0.8F * pulse));
    }

    /**
     * EMP discharge: jagged bolts from 7 blocks up to random points within 6 blocks on the ground,
     * re-rolled every 2 ticks, fading over the visual's short life.
     */
    private static void renderEmpLightning(SpellVisualEntity e, float partial, PoseStack pose, VertexConsumer vc, float scale, float alpha) {
        Matrix4f m = pose.last().pose();
        float fade = 1.0F - e.getAnimation01(EMP_LIGHTNING_LIFE_TICKS);
        // Seeded by entity id and half the age, so each visual gets its own pattern and it holds
        // for 2 ticks.
        Random random = new Random(e.getId() * 31L + e.tickCount / 2);
        for (int i = 0; i < 6; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double reach = random.nextDouble() * 6.0D * scale;
            Vec3 ground = new Vec3(Math.cos(angle) * reach, 0.0D, Math.sin(angle) * reach);
            // The top sits at 40% of the ground point's horizontal offset, so bolts lean outward
            // as they come down.
            Vec3 sky = new Vec3(ground.x * 0.4D, 7.0D * scale, ground.z * 0.4D);
            // All bolts draw from one Random, so changing the count or order changes every later
            // bolt.
            bolt(vc, m, sky, ground, 8, 0.9D, random, 0.05F, 4.0F, 190, 215, 255, a(alpha * fade));
        }
        // A ground glow out to 6 blocks, fading from the centre to clear at its edge.
        band(vc, m, 0.0F, 0.05F, 6.0F * scale, 0.05F, SEGMENTS, 0.0F, 0.0F, 1, 190, 215, 255, a(alpha * fade * 0.5F), 0);
    }

    /**
     * Reality field: a violet disc of radius 3 (the server's effect radius) with a bright edge and
     * a turning ring of marks, fading in and out at the ends of its life.
     */
    private static void renderRealityField(SpellVisualEntity e, float partial, PoseStack pose, VertexConsumer vc, float scale, float alpha) {
        Matrix4f m = pose.last().pose();
        float progress = e.getAnimation01(REALITY_FIELD_LIFE_TICKS);
        // Fades in over the first 5% of the life and out over the last 5%; with 440 ticks, that is
        // 22 ticks each way.
        float fade = alpha * Math.min(1.0F, progress * 20.0F) * Math.min(1.0F, (1.0F - progress) * 20.0F);
        float radius = 3.0F * scale;
        float spin = e.getSpin(partial);
        band(vc, m, 0.0F, 0.05F, radius, 0.05F, SEGMENTS, 0.0F, 0.0F, 1, 60, 10, 110, a(fade * 0.35F), a(fade * 0.35F));
        band(vc, m, radius - 0.25F, 0.06F, radius, 0.06F, SEGMENTS, 0.0F, 0.0F, 1, 180, 80, 255, a(fade * 0.85F), a(fade * 0.85F));
        // The turning marks sit between 0.55 and 0.65 of the radius; step 2 leaves gaps between
        // them.
        band(vc, m, radius * 0.55F, 0.07F, radius * 0.65F, 0.07F, 24, spin, spin, 2, 200, 120, 255, a(fade * 0.7F), a(fade * 0.7F));
    }

    /**
     * Reality hole: a black core with a purple disc of matter swirling into it, radius 3 times the
     * scale (6 with the Blessing), like the server's pull range.
     */
    private static void renderRealityHole(SpellVisualEntity e, float partial, PoseStack pose, VertexConsumer vc, float scale, float alpha) {
        Matrix4f m = pose.last().pose();
        float radius = 3.0F * scale;
        // The swirl turns three times as fast as the entity's spin.
        float spin = e.getSpin(partial) * 3.0F;
        band(vc, m, 0.0F, 0.08F, radius * 0.35F, 0.08F, SEGMENTS, 0.0F, 0.0F, 1, 8, 0, 14, a(alpha * 0.92F), a(alpha * 0.92F));
        // Two striped rings, the outer turning the other way, each twisted so the stripes curl
        // inward like spiral arms.
        band(vc, m, radius * 0.35F, 0.07F, radius, 0.07F, 24, spin, spin + 1.2F, 2, 130, 40, 220, a(alpha * 0.8F), 0);
        band(vc, m, radius * 0.5F, 0.09F, radius * 0.9F, 0.09F, 24, -spin * 0.7F, -spin * 0.7F + 1.2F, 2, 70, 10, 140, a(alpha * 0.6F), 0);
    }

    /**
     * Draws the sun strikes once the weather is drawn, so rain and snow do not cover them. Each is
     * drawn in camera-relative space from the level's sun strike visuals near the camera.
     */
    public static void renderSunstrikesAfterWeather(RenderLevelStageEvent event) {
        // The listener is called for every stage; only AFTER_WEATHER draws.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded there are no strikes to draw.
        if (mc.level == null) {
            return;
        }

        Vec3 cam = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        AABB range = new AABB(cam.x - SUNSTRIKE_VIEW_RANGE, cam.y - SUNSTRIKE_VIEW_RANGE, cam.z - SUNSTRIKE_VIEW_RANGE,
                cam.x + SUNSTRIKE_VIEW_RANGE, cam.y + SUNSTRIKE_VIEW_RANGE, cam.z + SUNSTRIKE_VIEW_RANGE);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        PoseStack pose = event.getPoseStack();
        boolean drew = false;

        for (SpellVisualEntity e : mc.level.getEntitiesOfClass(SpellVisualEntity.class, range)) {
            // Only live sun strikes with some alpha left are drawn.
            if (e.getMode() != SpellVisualEntity.SUNSTRIKE || e.isRemoved() || e.getVisualAlpha() <= 0.0F) {
                continue;
            }
            pose.pushPose();
            // Sun strikes never move, so their current position needs no interpolation.
            pose.translate(e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z);
            renderSunstrike(e, partial, pose.last().pose(), buffers.getBuffer(RenderType.entityTranslucentEmissive(WHITE)));
            pose.popPose();
            drew = true;
        }

        // Flushes the batch only when something was added, so the strikes are drawn during this
        // stage, after the weather.
        if (drew) {
            buffers.endBatch();
        }
    }

    /**
     * The server strikes 4 ticks before the visual's life (delay + 4) ends. Until then a gold
     * ring tightens on the ground under a thin beam; then a wide beam reaching past the build
     * height flashes and fades.
     */
    private static void renderSunstrike(SpellVisualEntity e, float partial, Matrix4f m, VertexConsumer vc) {
        float progress = e.getAnimation01(SUNSTRIKE_LIFE_TICKS);
        float scale = e.getScale();
        float alpha = e.getVisualAlpha();
        // The beam reaches 8 blocks past the build height and is at least 32 long. From y = 64
        // with a build height of 320, it is 264.
        float top = (float) Math.max(32.0D, e.level().getMaxBuildHeight() + 8.0D - e.getY());
        // With its life of 20 ticks, the strike lands at progress 0.8.
        float strikeAt = 0.8F;

        if (progress < strikeAt) {
            float charge = progress / strikeAt;
            // While charging, the ring tightens from 2.2 to 1.3 blocks, times scale.
            float radius = (2.2F - 0.9F * charge) * scale;
            band(vc, m, radius - 0.18F * scale, 0.06F, radius, 0.06F, SEGMENTS, 0.0F, 0.0F, 1, 255, 200, 80, a(alpha * 0.9F), a(alpha * 0.9F));
            band(vc, m, 0.0F, 0.04F, radius, 0.04F, SEGMENTS, 0.0F, 0.0F, 1, 255, 170, 40, a(alpha * 0.25F * charge), 0);
            // The thin beam widens from 0.06 to 0.18 at scale 1 and fades toward its top.
            beam(vc, m, Vec3.ZERO, new Vec3(0.0D, top, 0.0D), 0.12F * scale * (0.5F + charge), 255, 220, 120,
                    a(alpha * 0.6F * charge), a(alpha * 0.1F * charge));
            return;
        }

        // Fade goes from 1 to 0 over the last 20% of the life. Meanwhile the ground flash grows
        // from 1.6 to 3.0 times scale.
        float fade = 1.0F - (progress - strikeAt) / (1.0F - strikeAt);
        float flash = 1.6F + 1.4F * (1.0F - fade);
        beam(vc, m, Vec3.ZERO, new Vec3(0.0D, top, 0.0D), 0.55F * scale, 255, 245, 210, a(alpha * 0.95F * fade), a(alpha * 0.5F * fade));
        beam(vc, m, Vec3.ZERO, new Vec3(0.0D, top, 0.0D), 1.4F * scale, 255, 180, 50, a(alpha * 0.45F * fade), a(alpha * 0.1F * fade));
        band(vc, m, 0.0F, 0.05F, flash * scale, 0.05F, SEGMENTS, 0.0F, 0.0F, 1, 255, 200, 90, a(alpha * 0.7F * fade), 0);
    }

    // ===== Shared geometry =====

    /**
     * Alpha 0..1 to 0..255, clamped.
     */
    static int a(float alpha) {
        // Truncates, so 0.5 gives 127. Values below 0 give 0 and values above 1 give 255.
        return (int) (Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
    }

    /**
     * A quad with both windings, so it shows from either side whatever the render type culls.
     * Corners 0 and 1 take alpha a01, corners 2 and 3 take a23.
     */
    static void quad(VertexConsumer vc, Matrix4f m,
                     float x0, float y0, float z0, float x1, float y1, float z1,
                     float x2, float y2, float z2, float x3, float y3, float z3,
                     int r, int g, int b, int a01, int a23) {
        // With both ends fully clear nothing would show, so no vertices are added.
        if (a01 <= 0 && a23 <= 0) {
            return;
        }
        // The corners are sent once in order and once reversed; the reversed copy is the back
        // face.
        vertex(vc, m, x0, y0, z0, r, g, b, a01, 0.0F, 1.0F);
        vertex(vc, m, x1, y1, z1, r, g, b, a01, 1.0F, 1.0F);
        vertex(vc, m, x2, y2, z2, r, g, b, a23, 1.0F, 0.0F);
        vertex(vc, m, x3, y3, z3, r, g, b, a23, 0.0F, 0.0F);
        vertex(vc, m, x3, y3, z3, r, g, b, a23, 0.0F, 0.0F);
        vertex(vc, m, x2, y2, z2, r, g, b, a23, 1.0F, 0.0F);
        vertex(vc, m, x1, y1, z1, r, g, b, a01, 1.0F, 1.0F);
        vertex(vc, m, x0, y0, z0, r, g, b, a01, 0.0F, 1.0F);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float z, int r, int g, int b, int a, float u, float v) {
        vc.addVertex(m, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    /**
     * A band around the Y axis from the circle (r0 at height y0) to the circle (r1 at y1): a flat
     * ring when y0 == y1, a wall or funnel otherwise. Each circle is turned by its twist angle;
     * step 2 draws every other segment, which gives stripes.
     */
    static void band(VertexConsumer vc, Matrix4f m, float r0, float y0, float r1, float y1, int segments,
                     float twist0, float twist1, int step, int r, int g, int b, int a0, int a1) {
        // Each drawn quad covers one segment; step 2 over 24 segments draws 12 quads with equal
        // gaps.
        for (int i = 0; i < segments; i += step) {
            double s = Math.PI * 2.0D * i / segments;
            double t = Math.PI * 2.0D * (i + 1) / segments;
            quad(vc, m,
                    r0 * (float) Math.cos(s + twist0), y0, r0 * (float) Math.sin(s + twist0),
                    r0 * (float) Math.cos(t + twist0), y0, r0 * (float) Math.sin(t + twist0),
                    r1 * (float) Math.cos(t + twist1), y1, r1 * (float) Math.sin(t + twist1),
                    r1 * (float) Math.cos(s + twist1), y1, r1 * (float) Math.sin(s + twist1),
                    r, g, b, a0, a1);
        }
    }

    /**
     * A straight beam from one point to another as two crossed quads of the given half width,
     * so it has body from any view angle.
     */
    static void beam(VertexConsumer vc, Matrix4f m, Vec3 from, Vec3 to, float halfWidth, int r, int g, int b, int aFrom, int aTo) {
        Vec3 d = to.subtract(from);
        // A near-zero beam has no direction to build sides from, so it is skipped.
        if (d.lengthSqr() < 1.0E-8D) {
            return;
        }
        // Any axis not parallel to the beam gives a first side; the second is at right angles to
        // both.
        Vec3 side = d.cross(new Vec3(0.0D, 1.0D, 0.0D));
        // A vertical beam's cross with up is zero, so the X axis is used instead.
        if (side.lengthSqr() < 1.0E-6D) {
            side = d.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }
        side = side.normalize().scale(halfWidth);
        // At right angles to both the beam and the first side, so the two quads cross at 90
        // degrees.
        Vec3 side2 = d.cross(side).normalize().scale(halfWidth);
        for (Vec3 s : new Vec3[] {side, side2}) {
            quad(vc, m,
                    (float) (from.x - s.x), (float) (from.y - s.y), (float) (from.z - s.z),
                    (float) (from.x + s.x), (float) (from.y + s.y), (float) (from.z + s.z),
                    (float) (to.x + s.x), (float) (to.y + s.y), (float) (to.z + s.z),
                    (float) (to.x - s.x), (float) (to.y - s.y), (float) (to.z - s.z),
                    r, g, b, aFrom, aTo);
        }
    }

    /**
     * A jagged bolt between two fixed ends: the inner points wander by up to jitter, most in the
     * middle. Each piece is a coloured glow glowScale times wider than a paler core.
     */
    static void bolt(VertexConsumer vc, Matrix4f m, Vec3 from, Vec3 to, int segments, double jitter, Random random,
                     float halfWidth, float glowScale, int r, int g, int b, int alpha) {
        // With segments 0 the loop does not run and nothing is drawn.
        Vec3 step = to.subtract(from).scale(1.0D / segments);
        Vec3 previous = from;
        for (int i = 1; i <= segments; i++) {
            Vec3 next = from.add(step.scale(i));
            // The last point stays exactly on the end, so the bolt meets its target.
            if (i < segments) {
                // The sine makes the wander 0 at both ends and full jitter at the middle. Vertical
                // wander is half the sideways wander.
                double reach = jitter * Math.sin(Math.PI * i / segments);
                next = next.add((random.nextDouble() - 0.5D) * 2.0D * reach,
                        (random.nextDouble() - 0.5D) * reach,
                        (random.nextDouble() - 0.5D) * 2.0D * reach);
            }
            // The glow is drawn at a third of the core's alpha.
            beam(vc, m, previous, next, halfWidth * glowScale, r, g, b, alpha / 3, alpha / 3);
            // (c + 510) / 3 moves each channel two thirds of the way to 255, so 120 becomes 210.
            beam(vc, m, previous, next, halfWidth, (r + 510) / 3, (g + 510) / 3, (b + 510) / 3, alpha, alpha);
            previous = next;
        }
    }

    /**
     * A cube of the given half size around the origin.
     */
    static void box(VertexConsumer vc, Matrix4f m, float h, int r, int g, int b, int a) {
        // Six faces: back, front, left, right, bottom, top.
        quad(vc, m, -h, -h, -h, h, -h, -h, h, h, -h, -h, h, -h, r, g, b, a, a);
        quad(vc, m, -h, -h, h, h, -h, h, h, h, h, -h, h, h, r, g, b, a, a);
        quad(vc, m, -h, -h, -h, -h, -h, h, -h, h, h, -h, h, -h, r, g, b, a, a);
        quad(vc, m, h, -h, -h, h, -h, h, h, h, h, h, h, -h, r, g, b, a, a);
        quad(vc, m, -h, -h, -h, h, -h, -h, h, -h, h, -h, -h, h, r, g, b, a, a);
        quad(vc, m, -h, h, -h, h, h, -h, h, h, h, -h, h, h, r, g, b, a, a);
    }
}
