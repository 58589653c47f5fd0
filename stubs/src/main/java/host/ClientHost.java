// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The client's part of the host: client tick, particle engine and frame drawing. */
public final class ClientHost {
    private static final double BLOCK_REACH = 4.5, ENTITY_REACH = 3.0, RENDER_DISTANCE = 64.0;
    private static final int FULL_BRIGHT = 15728880;
    /**
     * The fixed seed makes particle spreads repeat on every run, unlike the game's client, which
     * does not use a fixed seed.
     */
    private static final Random RANDOM = new Random(0);

    private static RegisterParticleProvidersEvent particleEvent;
    private static EntityRenderersEvent.RegisterRenderers rendererEvent;
    private static final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    /** Ids of the server's entities that the client level has had a copy of. */
    private static final Set<Integer> copied = new HashSet<>();
    /** The particle engine: live client particles with their type id. */
    private static final List<LiveParticle> particles = new ArrayList<>();
    /** Particles of types without a provider, counted by type id since the last frame. */
    private static final Map<String, Integer> unmade = new LinkedHashMap<>();

    private record LiveParticle(String type, Particle particle) {
    }

    private ClientHost() {
    }

    public static void setParticleProviders(RegisterParticleProvidersEvent event) {
        particleEvent = event;
        providers.clear();
    }

    public static void setRenderers(EntityRenderersEvent.RegisterRenderers event) {
        rendererEvent = event;
        renderers.clear();
    }

    // ── Client tick ──

    public static void tick(Minecraft mc, ServerPlayer serverPlayer) {
        if (mc.player != null && serverPlayer != null) {
            ServerLevel server = serverPlayer.serverLevel();
            for (BlockPos pos : server.changedBlocks) mc.level.setBlock(pos, server.getBlockState(pos), 3);
            server.changedBlocks.clear();
            mirror(mc.player, serverPlayer);
            tickCopies(mc, server);
            mc.gameRenderer.getMainCamera().setPosition(mc.player.getEyePosition(1.0F));
            mc.hitResult = pick(mc);
        }
        makeQueued(mc);
        for (Iterator<LiveParticle> it = particles.iterator(); it.hasNext(); ) {
            Particle p = it.next().particle();
            p.tick();
            if (!p.isAlive()) it.remove();
        }
        // Only Post is sent, while NeoForge also sends ClientTickEvent.Pre at the start of each
        // client tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * The client level's copies of the server's other entities: a copy is made by the entity's type
     * on the client level, with its id and UUID, when the server's entity is first seen. Each tick a
     * copy takes the server entity's position (keeping its previous one for the partial tick),
     * rotation, motion and synched data, then ticks as a client entity; it is removed when the
     * server's entity is gone.
     */
    private static void tickCopies(Minecraft mc, ServerLevel server) {
        Map<Integer, Entity> live = new LinkedHashMap<>();
        for (Entity e : server.getAllEntities()) {
            if (e.getId() == mc.player.getId()) continue;
            live.put(e.getId(), e);
            if (!copied.add(e.getId())) continue;
            Entity copy = e.getType().create(mc.level);
            if (copy == null) continue;
            copy.setId(e.getId());
            copy.setUUID(e.getUUID());
            copy.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
            mc.level.addFreshEntity(copy);
        }
        for (Entity copy : mc.level.entities()) {
            if (copy == mc.player) continue;
            Entity e = live.get(copy.getId());
            if (e == null) {
                copy.discard();
                continue;
            }
            double x = copy.getX(), y = copy.getY(), z = copy.getZ();
            float yRot = copy.getYRot(), xRot = copy.getXRot();
            // Copies jump straight to the server position each tick, while the game's client moves
            // entities toward received positions over several ticks.
            copy.setPos(e.getX(), e.getY(), e.getZ());
            copy.setYRot(e.getYRot());
            copy.setXRot(e.getXRot());
            copy.setDeltaMovement(e.getDeltaMovement());
            copy.getEntityData().assignValues(e.getEntityData());
            copy.tick();
            copy.xo = x;
            copy.yo = y;
            copy.zo = z;
            copy.yRotO = yRot;
            copy.xRotO = xRot;
        }
    }

    /** The client player takes the server player's state, field by field: each tick, and on login and respawn. */
    public static void mirror(LocalPlayer c, ServerPlayer s) {
        // The client player only copies the server player here and runs no movement of its own,
        // while in the game the client moves its player and reports to the server.
        c.setId(s.getId());
        c.setUUID(s.getUUID());
        c.setPos(s.getX(), s.getY(), s.getZ());
        c.xo = s.xo;
        c.yo = s.yo;
        c.zo = s.zo;
        c.setYRot(s.getYRot());
        c.setXRot(s.getXRot());
        c.yRotO = s.yRotO;
        c.xRotO = s.xRotO;
        c.yHeadRot = s.yHeadRot;
        c.yBodyRot = s.yBodyRot;
        c.setDeltaMovement(s.getDeltaMovement());
        c.fallDistance = s.fallDistance;
        c.tickCount = s.tickCount;
        // The client player carries no modifiers of its own, so its base value is the server's total.
        c.getAttribute(Attributes.MAX_HEALTH).setBaseValue(s.getMaxHealth());
        c.setHealth(s.getHealth());
        c.setAbsorptionAmount(s.getAbsorptionAmount());
        for (MobEffectInstance e : new ArrayList<>(c.getActiveEffects())) {
            if (!s.hasEffect(e.getEffect())) c.removeEffect(e.getEffect());
        }
        for (MobEffectInstance e : s.getActiveEffects()) c.addEffect(e);
        for (int i = 0; i < s.getInventory().items.size(); i++) c.getInventory().items.set(i, s.getInventory().items.get(i));
        c.getInventory().selected = s.getInventory().selected;
        c.setItemInHand(InteractionHand.OFF_HAND, s.getItemInHand(InteractionHand.OFF_HAND));
    }

    /** Blocks of the client level up to the block reach, then its entities up to the entity reach. */
    private static HitResult pick(Minecraft mc) {
        Vec3 eye = mc.player.getEyePosition(1.0F);
        Vec3 look = mc.player.getViewVector(1.0F);
        HitResult hit = mc.level.clip(new ClipContext(eye, eye.add(look.scale(BLOCK_REACH)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.player));
        double reach = Math.min(ENTITY_REACH, hit.getType() == HitResult.Type.BLOCK ? hit.getLocation().distanceTo(eye) : BLOCK_REACH);
        Vec3 end = eye.add(look.scale(reach));
        Entity nearest = null;
        Vec3 nearestAt = null;
        for (Entity e : mc.level.getEntitiesOfClass(Entity.class, new AABB(eye, end).inflate(1.0))) {
            if (e == mc.player || !e.isPickable() || e.isSpectator()) continue;
            // The bare bounding box is tested here, while the game's pick inflates each box by the
            // entity's pick radius.
            Optional<Vec3> at = e.getBoundingBox().clip(eye, end);
            if (at.isPresent() && (nearestAt == null || at.get().distanceTo(eye) < nearestAt.distanceTo(eye))) {
                nearest = e;
                nearestAt = at.get();
            }
        }
        return nearest != null ? new EntityHitResult(nearest, nearestAt) : hit;
    }

    // ── Particles ──

    /** Each particle record the server sent becomes count client particles (at least one). */
    public static void receiveParticles(Minecraft mc, ServerLevel level) {
        for (ServerLevel.SentParticles r : level.sentParticles) {
            for (int i = 0; i < Math.max(1, r.count()); i++) {
                if (r.count() == 0) {
                    // A count of 0 sends one particle whose motion is (dx, dy, dz) times speed.
                    spawn(mc, r.options(), r.x(), r.y(), r.z(), r.dx() * r.speed(), r.dy() * r.speed(), r.dz() * r.speed());
                } else {
                    // Otherwise (dx, dy, dz) is the spread around the point and speed scales a random motion.
                    spawn(mc, r.options(),
                            r.x() + RANDOM.nextGaussian() * r.dx(), r.y() + RANDOM.nextGaussian() * r.dy(), r.z() + RANDOM.nextGaussian() * r.dz(),
                            RANDOM.nextGaussian() * r.speed(), RANDOM.nextGaussian() * r.speed(), RANDOM.nextGaussian() * r.speed());
                }
            }
        }
        level.sentParticles.clear();
        makeQueued(mc);
    }

    /** Particles the mod added to the client level. */
    private static void makeQueued(Minecraft mc) {
        if (mc.level == null) return;
        List<ClientLevel.AddedParticle> queued = new ArrayList<>(mc.level.addedParticles);
        mc.level.addedParticles.clear();
        for (ClientLevel.AddedParticle a : queued) spawn(mc, a.options(), a.x(), a.y(), a.z(), a.dx(), a.dy(), a.dz());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void spawn(Minecraft mc, ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        String id = particleId(options);
        ParticleProvider provider = mc.level == null ? null : providerFor(options);
        Particle p = provider == null ? null : provider.createParticle(options, mc.level, x, y, z, vx, vy, vz);
        // Live particles are not capped here, while the game's particle engine keeps at most 16384
        // per render type and drops the oldest.
        if (p != null) particles.add(new LiveParticle(id, p));
        else unmade.merge(id, 1, Integer::sum);
    }

    /** Built once per type from its registered factory, with a one-frame sprite set named after the type. */
    private static ParticleProvider<?> providerFor(ParticleOptions options) {
        if (particleEvent == null || !(options instanceof ParticleType<?> type)) return null;
        var factory = particleEvent.providers.get(type);
        if (factory == null) return null;
        return providers.computeIfAbsent(type, t -> {
            ResourceLocation sprite = BuiltInRegistries.PARTICLE_TYPE.getKey(t);
            SpriteSet sprites = (age, lifetime) -> sprite;
            return factory.apply(sprites);
        });
    }

    private static String particleId(ParticleOptions options) {
        if (options instanceof ParticleType<?> type) {
            ResourceLocation key = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            if (key != null) return key.toString();
        }
        // Options with parameters (dust) are named after their class.
        return "minecraft:" + options.getClass().getSimpleName().replace("ParticleOptions", "").toLowerCase();
    }

    // ── Frame ──

    public static List<String> frame(Minecraft mc) {
        List<String> out = new ArrayList<>();
        Vec3 cam = mc.player != null ? mc.player.getEyePosition(1.0F) : mc.gameRenderer.getMainCamera().getPosition();
        mc.gameRenderer.getMainCamera().setPosition(cam);
        Vec3 look = mc.player != null ? mc.player.getViewVector(1.0F) : new Vec3(0.0, 0.0, 1.0);
        Vector3f up = Math.abs(look.y) > 0.999 ? new Vector3f(0.0F, 0.0F, 1.0F) : new Vector3f(0.0F, 1.0F, 0.0F);

        // (a) the open screen, then the HUD
        if (mc.screen != null) {
            GuiGraphics screen = new GuiGraphics();
            mc.screen.render(screen, 0, 0, 1.0F);
            list(out, "screen", screen);
        }
        GuiGraphics hud = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        list(out, "gui", hud);

        // (b) entities with a registered renderer, near the camera
        if (mc.level != null && rendererEvent != null) {
            Matrix4f projectionView = new Matrix4f()
                    .perspective((float) Math.toRadians(70.0), (float) mc.getWindow().getGuiScaledWidth() / mc.getWindow().getGuiScaledHeight(), 0.05F, 1024.0F)
                    .lookAlong((float) look.x, (float) look.y, (float) look.z, up.x, up.y, up.z);
            Frustum frustum = new Frustum(projectionView, cam.x, cam.y, cam.z);
            for (Entity e : mc.level.getEntitiesOfClass(Entity.class, new AABB(cam, cam).inflate(RENDER_DISTANCE))) {
                if (e.isRemoved() || e.position().distanceTo(cam) > RENDER_DISTANCE) continue;
                EntityRenderer<Entity> renderer = rendererFor(e.getType());
                if (renderer == null) continue;
                String name = "entity " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " #" + e.getId();
                if (!renderer.shouldRender(e, frustum, cam.x, cam.y, cam.z)) {
                    out.add(name + ": not drawn (shouldRender false)");
                    continue;
                }
                PoseStack pose = new PoseStack();
                pose.translate(e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z);
                MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
                // Every entity is drawn at partial tick 1 with full-bright light, while the game
                // passes the frame's partial tick and the light at the entity's position.
                renderer.render(e, e.getYRot(), 1.0F, pose, buffers, FULL_BRIGHT);
                buffers.endBatch();
                list(out, name, buffers.drawn());
            }
        }

        // (c) the level stage after the weather (sun strikes), into the client's main buffers
        MultiBufferSource.BufferSource main = mc.renderBuffers().bufferSource();
        main.drawn().clear();
        PoseStack view = new PoseStack();
        view.mulPose(new Quaternionf().lookAlong((float) look.x, (float) look.y, (float) look.z, up.x, up.y, up.z));
        // Only the AFTER_WEATHER stage is sent, while the game sends each level stage every frame.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER, view,
                running -> 1.0F, mc.gameRenderer.getMainCamera()));
        main.endBatch();
        list(out, "level after_weather", main.drawn());

        // (d) live particles by type, and those that had no provider
        Map<String, Integer> live = new LinkedHashMap<>();
        for (LiveParticle p : particles) live.merge(p.type(), 1, Integer::sum);
        live.forEach((type, n) -> out.add("particles " + type + ": " + n + " live"));
        unmade.forEach((type, n) -> out.add("particles " + type + ": " + n + " received (no provider)"));
        unmade.clear();
        return out;
    }

    @SuppressWarnings("unchecked")
    private static EntityRenderer<Entity> rendererFor(EntityType<?> type) {
        EntityRendererProvider<?> provider = rendererEvent.renderers.get(type);
        if (provider == null) return null;
        return (EntityRenderer<Entity>) renderers.computeIfAbsent(type, t -> provider.create(new EntityRendererProvider.Context()));
    }

    private static void list(List<String> out, String prefix, GuiGraphics g) {
        for (GuiGraphics.Call c : g.calls) {
            String what = switch (c.kind()) {
                case "text" -> "text \"" + c.text() + "\" at " + c.x() + "," + c.y();
                case "blit" -> "blit " + c.text() + " at " + c.x() + "," + c.y() + " " + c.width() + "x" + c.height();
                default -> c.kind() + " " + c.x() + "," + c.y() + " " + c.width() + "x" + c.height();
            };
            out.add(prefix + ": " + what + String.format(" #%08X", c.colour()));
        }
    }

    private static void list(List<String> out, String prefix, Map<RenderType, Integer> counts) {
        if (counts.isEmpty()) out.add(prefix + ": 0 vertices");
        counts.forEach((type, n) -> out.add(prefix + ": " + n + " vertices in " + type));
    }
}
