package com.example.magicalcharacters.client;

import com.example.magicalcharacters.entity.ShamanLightningBeamEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;
import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the Shadow Shaman's lightning as a jagged bolt between the beam's synced endpoints, or,
 * for target-only ground bolts, from the held target down into the ground beside it. The shape is
 * rolled from the synced seed and re-rolled every 2 ticks so it flickers; the synced emission
 * sets how wide and strong the glow is.
 */
public final class ShamanLightningBeamRenderer extends EntityRenderer<ShamanLightningBeamEntity> {
    /**
     * Endpoints are looked up in this reach around the beam, which sits at their midpoint or on
     * the target.
     */
    private static final double ENDPOINT_SEARCH = 24.0D;

    public ShamanLightningBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(ShamanLightningBeamEntity entity) {
        return SpellVisualRenderer.WHITE;
    }

    @Override
    public void render(ShamanLightningBeamEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        Entity first = findEndpoint(entity, entity.getFirstUuid());
        if (first == null) {
            return;
        }

        // Endpoints are taken relative to the beam's own drawn position, where the pose starts.
        Vec3 origin = lerpPosition(entity, partialTick);
        // Mixing in the entity id through a large odd multiplier gives beams that share a synced
        // seed different shapes.
        long seed = entity.getSeed() ^ (entity.getId() * 0x9E3779B97F4A7C15L);
        // Chain ends attach at half the endpoint's bounding-box height, so the bolt meets the body
        // rather than the feet.
        Vec3 from = lerpPosition(first, partialTick).add(0.0D, first.getBbHeight() * 0.5D, 0.0D).subtract(origin);
        Vec3 to;
        if (entity.isTargetOnly()) {
            // Ground bolts fan out around the target: the ground index turns each by about 137.5
            // degrees, and the seed nudges its angle and reach (1.4 to 2.6 blocks).
            Random spread = new Random(seed);
            double angle = entity.getGroundIndex() * 2.39996D + spread.nextDouble() * 0.6D;
            double reach = 1.4D + spread.nextDouble() * 1.2D;
            to = lerpPosition(first, partialTick).subtract(origin).add(Math.cos(angle) * reach, 0.0D, Math.sin(angle) * reach);
        } else {
            Entity second = findEndpoint(entity, entity.getSecondUuid());
            if (second == null) {
                return;
            }
            to = lerpPosition(second, partialTick).add(0.0D, second.getBbHeight() * 0.5D, 0.0D).subtract(origin);
        }

        int style = entity.getStyle();
        boolean chain = style == ShamanLightningBeamEntity.STYLE_Z_DIRECT || style == ShamanLightningBeamEntity.STYLE_Z_BOUNCE;
        // Chain lightning is blue-white; the shackle link and its ground bolts are violet. Bounce
        // and ground bolts are thinner than the first strike and the link.
        int r = chain ? 120 : 170;
        int g = chain ? 170 : 90;
        int b = 255;
        float halfWidth = switch (style) {
            case ShamanLightningBeamEntity.STYLE_Z_DIRECT -> 0.05F;
            case ShamanLightningBeamEntity.STYLE_C_LINK -> 0.045F;
            default -> 0.035F;
        };
        float emission = entity.getEmission();
        // Emission 0 gives a glow twice the core width at 60% alpha; 1 gives six times at full.
        float glowScale = 2.0F + 4.0F * emission;
        int alpha = SpellVisualRenderer.a(0.6F + 0.4F * emission);
        // About 1.5 pieces per block, never fewer than 4: a 10-block bolt gets 15 pieces, a
        // 2-block bolt gets 4.
        int segments = Math.max(4, (int) (from.distanceTo(to) * 1.5D));

        // Integer division holds the shape for two ticks: ticks 6 and 7 both use seed + 3.
        Random shape = new Random(seed + entity.tickCount / 2);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(SpellVisualRenderer.WHITE));
        // 0.35 is the largest sideways wander of the bolt's inner points.
        SpellVisualRenderer.bolt(vc, pose.last().pose(), from, to, segments, 0.35D, shape, halfWidth, glowScale, r, g, b, alpha);
    }

    /**
     * Blends last tick's and this tick's position, so the ends follow moving entities smoothly
     * between ticks.
     */
    private static Vec3 lerpPosition(Entity e, float partialTick) {
        return new Vec3(e.xo + (e.getX() - e.xo) * partialTick,
                e.yo + (e.getY() - e.yo) * partialTick,
                e.zo + (e.getZ() - e.zo) * partialTick);
    }

    /**
     * Null when the id is unset, or no living entity with that UUID lies within ENDPOINT_SEARCH of
     * the beam's box; render then draws nothing that frame.
     */
    private static Entity findEndpoint(ShamanLightningBeamEntity beam, UUID id) {
        if (id == null) {
            return null;
        }
        for (Entity e : beam.level().getEntitiesOfClass(Entity.class, beam.getBoundingBox().inflate(ENDPOINT_SEARCH))) {
            if (id.equals(e.getUUID()) && e.isAlive()) {
                return e;
            }
        }
        return null;
    }
}
