/*
 * Client-only entry point of the mod. The constructor subscribes four handlers on the mod bus for
 * key mappings, particle sprite sets, entity renderers and client setup, and four render handlers
 * on the game bus; the event system then calls each one when its event fires. Three of the
 * renderers it registers come from elsewhere in this package. The fourth is nested here and draws
 * the soul projectile as a black, spinning two-layer cube with a red glowing trail. That trail's
 * length and width are read from the skill C handler on every frame, and the same length widens
 * the culling box so the trail is not cut off.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.client.gui.CooldownOverlay;
import com.example.magicalcharacters.client.gui.MagicianSphereOverlay;
import com.example.magicalcharacters.client.gui.RequiemOverlay;
import com.example.magicalcharacters.client.keybinds.MagicalCharactersKeybinds;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.RequiemSoulEntity;
import com.example.magicalcharacters.particle.MagicianSphereParticle;
import com.example.magicalcharacters.particle.ModParticles;
import com.example.magicalcharacters.particle.RequiemBlackSmokeParticle;
import com.example.magicalcharacters.particle.RequiemSoulParticle;
import com.example.magicalcharacters.particle.ShadowShamanParticle;
import com.example.magicalcharacters.particle.SpellVisualParticle;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Mod(value = "magicalcharacters", dist = Dist.CLIENT)
public class MagicalCharactersClient {
    /**
     * Listeners added to the mod bus get registration and lifecycle events. The ones on
     * NeoForge.EVENT_BUS run during play, each frame. addListener works out which event to listen
     * for from the parameter type of each method reference.
     */
    public MagicalCharactersClient(IEventBus modEventBus) {
        modEventBus.addListener(this::onClientSetup);
        modEventBus.addListener(this::onRegisterKeybinds);
        modEventBus.addListener(this::onRegisterParticles);
        modEventBus.addListener(this::onRegisterRenderers);
        NeoForge.EVENT_BUS.addListener(RequiemOverlay::onRenderGui);
        NeoForge.EVENT_BUS.addListener(CooldownOverlay::onRenderGui);
        NeoForge.EVENT_BUS.addListener(MagicianSphereOverlay::onRenderGui);
        // Renderiza os sunstrikes depois do clima, para que a chuva/neve
        // não seja desenhada por cima deles.
        NeoForge.EVENT_BUS.addListener(SpellVisualRenderer::renderSunstrikesAfterWeather);
    }

    /**
     * Registered, but its body is empty, so client setup does nothing here.
     */
    private void onClientSetup(FMLClientSetupEvent event) {
    }

    /**
     * A key mapping only exists in the controls once it is registered through this event. Any
     * skill key left out of this list would have no binding.
     */
    private void onRegisterKeybinds(RegisterKeyMappingsEvent event) {
        event.register(MagicalCharactersKeybinds.SKILL_Z);
        event.register(MagicalCharactersKeybinds.SKILL_X);
        event.register(MagicalCharactersKeybinds.SKILL_C);
        event.register(MagicalCharactersKeybinds.INVOKE);
        event.register(MagicalCharactersKeybinds.CAST);
    }

    /**
     * Each entity type must have a renderer by the time the game draws it, so every visual entity
     * the mod spawns needs an entry here.
     */
    private void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.REQUIEM_SOUL.get(), RequiemSoul3DRenderer::new);

        // Invocações da Magician usando a mesma entidade visual.
        event.registerEntityRenderer(ModEntities.SPELL_VISUAL.get(), SpellVisualRenderer::new);

        // Invocações do Shadow Shaman.
        event.registerEntityRenderer(ModEntities.SHAMAN_WARD.get(), ShamanWardRenderer::new);
        event.registerEntityRenderer(ModEntities.SHAMAN_LIGHTNING_BEAM.get(), ShamanLightningBeamRenderer::new);
        event.registerEntityRenderer(ModEntities.SHAMAN_SPIT.get(), ShamanSpitRenderer::new);
    }

    /**
     * Several particle types share one provider class: three sphere types, five spell types and
     * two glyph types. Each registration still gets its own sprite set, so textures differ per
     * type while the behaviour is shared.
     */
    private void onRegisterParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.REQUIEM_SOUL.get(), RequiemSoulParticle.Provider::new);
        event.registerSpriteSet(ModParticles.REQUIEM_BLACK_SMOKE.get(), RequiemBlackSmokeParticle.Provider::new);

        event.registerSpriteSet(ModParticles.MAGICIAN_QUAS.get(), MagicianSphereParticle.Provider::new);
        event.registerSpriteSet(ModParticles.MAGICIAN_WEX.get(), MagicianSphereParticle.Provider::new);
        event.registerSpriteSet(ModParticles.MAGICIAN_EXORT.get(), MagicianSphereParticle.Provider::new);

        event.registerSpriteSet(ModParticles.SPELL_TORNADO.get(), SpellVisualParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SPELL_EMP.get(), SpellVisualParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SPELL_BLAST.get(), SpellVisualParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SPELL_BLAST_SHARD.get(), SpellVisualParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SPELL_SUN_STRIKE.get(), SpellVisualParticle.Provider::new);

        event.registerSpriteSet(ModParticles.VOODOO_SMOKE_CLOUD.get(), ShadowShamanParticle.SmokeProvider::new);
        event.registerSpriteSet(ModParticles.VOODOO_GLYPH.get(), ShadowShamanParticle.GlyphProvider::new);
        event.registerSpriteSet(ModParticles.BLOOD_BIND_RUNE.get(), ShadowShamanParticle.GlyphProvider::new);
    }

    /**
     * Renderer 3D do Requiem Soul.
     *
     * A skill C usa este visual negro com rastro vermelho.
     *
     * Cada face do cubo usa a textura inteira; a textura é branca sólida e a
     * cor do vértice é quem pinta o cubo.
     */
    private static final class RequiemSoul3DRenderer extends EntityRenderer<RequiemSoulEntity> {
        /**
         * The same texture is bound for the outer body, the core and the trail.
         */
        private static final ResourceLocation WHITE =
                ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/misc/solid_white.png");
        private static final float TRAIL_WIDTH = 0.04F;

        private RequiemSoul3DRenderer(EntityRendererProvider.Context context) {
            super(context);
            // A radius of zero means no ground shadow is drawn under the projectile.
            this.shadowRadius = 0.0F;
        }

        /**
         * Returning false for souls without the black visual skips both culling and drawing for
         * them. The reach is the configured trail length plus 0.75, and never less than 0.75. For
         * a length of 3, the bounding box grows by 3.75 on every side, so the trail behind an
         * off-screen soul still passes the frustum test.
         */
        @Override
        public boolean shouldRender(RequiemSoulEntity entity, Frustum frustum, double camX, double camY, double camZ) {
            if (!entity.isBlackVisual()) {
                return false;
            }

            double trailReach = Math.max(0.75, com.example.magicalcharacters.skill.SkillCHandler.getTrailLength() + 0.75);

            return entity.shouldRender(camX, camY, camZ)
                    && frustum.isVisible(entity.getBoundingBox().inflate(trailReach));
        }

        @Override
        public void render(RequiemSoulEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
            // The same check is repeated here, so a non-black soul draws nothing even if render is
            // reached.
            if (!entity.isBlackVisual()) {
                return;
            }

            pose.pushPose();
            pose.translate(0.0F, 0.0F, 0.0F);

            // The trail is drawn before the spin and the scale are applied. Its vertices therefore
            // stay in unrotated, entity-centred space; drawn after mulPose, the trail direction
            // would tumble with the cube.
            renderEmissiveTrail(entity, partialTick, pose, buffers);

            // Perspectiva fixa: a projétil não usa yaw/pitch da entidade.
            // Ela só gira o eixo local do desenho pra aparentar que está girando em volta do próprio centro.
            float spin = entity.visualSpin(partialTick);
            // The three axes turn at different rates of the same spin value. With a spin of 1.0,
            // the angles are 0.73 about X, 1.0 about Y and 0.41 about Z.
            pose.mulPose(new Quaternionf().rotationXYZ(
                    spin * 0.730F,
                    spin,
                    spin * 0.410F
            ));

            // Escala do cubo externo.
            pose.scale(0.8F, 0.8F, 0.8F);

            // This matrix includes the 0.8 scale, so the unit cube from -0.5 to 0.5 ends up 0.8
            // blocks wide, centred on the entity.
            Matrix4f m = pose.last().pose();

            // Camada 1: corpo preto translúcido, quase opaco.
            VertexConsumer outer = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
            // Full-bright packed light, so the cube looks the same in any lighting.
            // Colour 5,5,6 with alpha 245 gives a near-black, almost opaque body.
            drawCube(outer, m, -0.5F, -0.5F, -0.5F, 1.0F, 5, 5, 6, 245, LightTexture.FULL_BRIGHT);

            // Camada 2: núcleo escuro emissivo menor, no centro.
            pose.pushPose();
            // Inside its own push, this scale multiplies with the outer 0.8, giving a core 0.256
            // blocks wide. The pop that follows restores the outer scale.
            pose.scale(0.32F, 0.32F, 0.32F);
            VertexConsumer core = buffers.getBuffer(RenderType.entityTranslucentEmissive(WHITE));
            // A dark purple core at alpha 170, drawn with the emissive render type so it shows
            // inside the near-opaque body.
            drawCube(core, pose.last().pose(), -0.5F, -0.5F, -0.5F, 1.0F, 35, 6, 48, 170, LightTexture.FULL_BRIGHT);

            pose.popPose();

            // Matches the push at the start of render, leaving the pose stack as it was received.
            pose.popPose();
        }


        /**
         * Builds a camera-facing ribbon of two quads behind the soul. Its length is the configured
         * length times the fraction of the maximum distance travelled so far. For example, a
         * configured length of 4 with 2 of 8 blocks travelled gives a progress of 0.25 and a
         * length of 1.0. The tail then sits at -1.0 along the motion direction, the middle at
         * -0.46 and the head at -0.064.
         */
        private static void renderEmissiveTrail(RequiemSoulEntity entity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
            // Usa o deslocamento real do tick; deltaMovement só serve de reserva.
            double dx = entity.getX() - entity.xo;
            double dy = entity.getY() - entity.yo;
            double dz = entity.getZ() - entity.zo;
            net.minecraft.world.phys.Vec3 motion = new net.minecraft.world.phys.Vec3(dx, dy, dz);
            // A squared length below 1e-8 means the soul moved less than about 0.0001 blocks this
            // tick.
            if (motion.lengthSqr() < 1.0E-8) {
                motion = entity.getDeltaMovement();
            }

            // With neither displacement nor velocity there is no direction to trail behind, so
            // nothing is drawn.
            if (motion.lengthSqr() < 1.0E-8) {
                return;
            }

            net.minecraft.world.phys.Vec3 direction = motion.normalize();
            double configuredTrailLength = com.example.magicalcharacters.skill.SkillCHandler.getTrailLength();
            // Progress is clamped to the range 0 to 1. A maximum distance of about zero uses the
            // full length, which also avoids dividing by zero.
            double progress = entity.getMaxDistance() > 1.0E-6
                    ? Math.max(0.0, Math.min(1.0, entity.getTraveledDistance() / entity.getMaxDistance()))
                    : 1.0;
            double trailLength = configuredTrailLength * progress;
            // The 0.012 floor keeps a tiny trail visible on a soul that was just launched.
            trailLength = Math.max(0.012, trailLength);
            double trailWidth = com.example.magicalcharacters.skill.SkillCHandler.getTrailWidth();

            // O rastro vai para trás a partir do centro da entidade.
            net.minecraft.world.phys.Vec3 tail = direction.scale(-trailLength);
            net.minecraft.world.phys.Vec3 middle = direction.scale(-trailLength * 0.46);
            net.minecraft.world.phys.Vec3 head = direction.scale(-trailLength * 0.064);

            // O lado do rastro é perpendicular à direção e à câmera, para ficar
            // virado para a tela. A largura é dividida entre os dois lados da linha.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            net.minecraft.world.phys.Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
            double cx = entity.getX();
            double cy = entity.getY();
            double cz = entity.getZ();

            net.minecraft.world.phys.Vec3 toCamera = new net.minecraft.world.phys.Vec3(camera.x - cx, camera.y - cy, camera.z - cz);
            // The cross product is perpendicular to both the motion and the line to the camera, so
            // the ribbon's width faces the viewer.
            net.minecraft.world.phys.Vec3 side = direction.cross(toCamera);
            // When the camera looks straight along the motion, the cross product is near zero, so
            // world up is used instead.
            if (side.lengthSqr() < 1.0E-6) side = direction.cross(new net.minecraft.world.phys.Vec3(0.0, 1.0, 0.0));
            // If the motion is also vertical, that fallback is near zero too, and the trail is
            // skipped.
            if (side.lengthSqr() < 1.0E-6) return;

            side = side.normalize();

            Matrix4f m = pose.last().pose();
            VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(WHITE));
            // The width is split evenly across both sides of the line. A width of 0.1 puts each
            // edge 0.05 from the centre.
            float halfWidth = (float) (trailWidth * 0.5);
            // The far segment fades in from alpha 0 to 110, and the near one from 110 to 245.
            // Alpha is blended across each quad, so the trail fades out smoothly toward its tail.
            drawTrailSegment(vc, m, tail, middle, side, halfWidth, 0, 110);
            drawTrailSegment(vc, m, middle, head, side, halfWidth, 110, 245);
        }

        /**
         * Emits one quad with its corners in order: from minus side, from plus side, to plus side,
         * to minus side. The points are offsets from the entity centre. The colour is a fixed red,
         * full-bright and without overlay; only the alpha differs between the two ends.
         */
        private static void drawTrailSegment(VertexConsumer vc, Matrix4f m, net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, net.minecraft.world.phys.Vec3 side, float halfWidth, int alphaFrom, int alphaTo) {
            float fx = (float) from.x;
            float fy = (float) from.y;
            float fz = (float) from.z;
            float tx = (float) to.x;
            float ty = (float) to.y;
            float tz = (float) to.z;

            float sx = (float) (side.x * halfWidth);
            float sy = (float) (side.y * halfWidth);
            float sz = (float) (side.z * halfWidth);

            vc.addVertex(m, fx - sx, fy - sy, fz - sz)
                    .setColor(255, 8, 18, alphaFrom)
                    .setUv(0.0F, 0.0F)
                    .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, fx + sx, fy + sy, fz + sz)
                    .setColor(255, 8, 18, alphaFrom)
                    .setUv(0.0F, 1.0F)
                    .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, tx + sx, ty + sy, tz + sz)
                    .setColor(255, 8, 18, alphaTo)
                    .setUv(1.0F, 1.0F)
                    .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, tx - sx, ty - sy, tz - sz)
                    .setColor(255, 8, 18, alphaTo)
                    .setUv(1.0F, 0.0F)
                    .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(0.0F, 1.0F, 0.0F);
        }


        /**
         * Builds six faces from a minimum corner and an edge length. Each cubeFace call passes two
         * opposite corners of one face.
         */
        private static void drawCube(VertexConsumer vc, Matrix4f m,
                                     float minX, float minY, float minZ,
                                     float size,
                                     int r, int g, int b, int a, int light) {
            float maxX = minX + size;
            float maxY = minY + size;
            float maxZ = minZ + size;

            // The first four calls are the vertical faces at minimum Z, maximum Z, minimum X and
            // maximum X. The last two are the top and bottom, where both Y values are equal.
            cubeFace(vc, m, minX, minY, minZ, maxX, maxY, minZ, r, g, b, a, light);
            cubeFace(vc, m, maxX, minY, maxZ, minX, maxY, maxZ, r, g, b, a, light);
            cubeFace(vc, m, minX, minY, maxZ, minX, maxY, minZ, r, g, b, a, light);
            cubeFace(vc, m, maxX, minY, minZ, maxX, maxY, maxZ, r, g, b, a, light);
            cubeFace(vc, m, minX, maxY, minZ, maxX, maxY, maxZ, r, g, b, a, light);
            cubeFace(vc, m, minX, minY, maxZ, maxX, minY, minZ, r, g, b, a, light);
        }

        /**
         * A quad spanning corner (x0,y0,z0) to (x1,y1,z1), with y as the vertical edge; with y0
         * equal to y1 the quad lies flat and z is its second edge. All faces carry an up normal,
         * and lighting comes from the packed light.
         */
        private static void cubeFace(VertexConsumer vc, Matrix4f m,
                                     float x0, float y0, float z0,
                                     float x1, float y1, float z1,
                                     int r, int g, int b, int a, int light) {
            // Vertical face at minimum Z: the corners come out as (minX,minY), (maxX,minY),
            // (maxX,maxY) and (minX,maxY), all at minZ. Top face: (minX,minZ), (maxX,minZ),
            // (maxX,maxZ) and (minX,maxZ), all at maxY.
            vc.addVertex(m, x0, y0, z0).setColor(r, g, b, a).setUv(0.0F, 1.0F).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, x1, y0, y0 == y1 ? z0 : z1).setColor(r, g, b, a).setUv(1.0F, 1.0F).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, x1, y1, z1).setColor(r, g, b, a).setUv(1.0F, 0.0F).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, x0, y1, y0 == y1 ? z1 : z0).setColor(r, g, b, a).setUv(0.0F, 0.0F).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        }

        /**
         * render binds WHITE directly, so this value only answers callers of getTextureLocation.
         */
        @Override
        public ResourceLocation getTextureLocation(RequiemSoulEntity entity) {
            return WHITE;
        }
    }
}
