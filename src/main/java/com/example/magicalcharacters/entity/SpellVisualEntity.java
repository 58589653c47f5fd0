/*
 * Runs a spell effect entity: the server moves it and applies hits, and clients render it from its
 * synced mode, scale and alpha. setup must be called to give it a mode, life and motion. Each tick
 * increments age. On the client, tick only advances the meteor roll and refreshes the culling box;
 * on the server it runs a terrain fade, expiry or a per-mode handler. Ground-following movement
 * goes through advanceAlongGround and groundSurfaceY, and any step that cannot be made starts a
 * shrinking fade that ends in discard. Nothing is written to saves, and a loaded copy discards
 * itself.
 */
package com.example.magicalcharacters.entity;

import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.network.SpellLogic;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SpellVisualEntity extends Entity {
    /**
     * Mode ids stored in DATA_MODE; tick and refreshCullingBounds switch on them, and modes
     * without a case get no server handler and keep their previous box.
     */
    public static final int SUNSTRIKE = 0;
    public static final int BLAST = 1;
    public static final int BLAST_SHARD = 2;
    public static final int TORNADO = 3;
    public static final int METEOR = 4;
    public static final int EMP = 5;
    public static final int REALITY_FIELD = 6;
    public static final int REALITY_HOLE = 7;
    public static final int EMP_LIGHTNING = 8;
    /**
     * Synced to clients: mode picks behaviour and box shape, while scale and alpha are lowered
     * during fades so the renderer can shrink and fade the visual.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.defineId(SpellVisualEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_SCALE = SynchedEntityData.defineId(SpellVisualEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ALPHA = SynchedEntityData.defineId(SpellVisualEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Server-side step per tick; setDeltaMovement mirrors it so the client can orient the blast
     * culling box.
     */
    private Vec3 motion = Vec3.ZERO;
    /**
     * Server discards once age exceeds life; age also counts up independently on the client for
     * animation.
     */
    private int life;
    private int age;
    /**
     * Only setup sets this true, so an entity that never passed through setup is discarded on its
     * first server tick.
     */
    private boolean active;
    /**
     * For meteors, true once falling has ended and ground rolling began; setup can start it true
     * through groundLocked.
     */
    private boolean landed;
    private boolean terrainFading;
    /**
     * Triggered may also be set from outside through triggerMeteorImpact, while damageDone alone
     * guards the impact damage so it runs once.
     */
    private boolean meteorImpactTriggered;
    private boolean meteorImpactDamageDone;
    private UUID ownerUuid;
    /**
     * NaN means no target; tickMeteor tests each with Double.isFinite and falls back to the
     * computed landing point.
     */
    private double meteorTargetX = Double.NaN;
    private double meteorTargetY = Double.NaN;
    private double meteorTargetZ = Double.NaN;
    private float spin;
    /**
     * Not synced: the server counts fall and roll ticks, and each client counts its own while a
     * meteor is at full scale.
     */
    private int meteorRollTicks;
    private int meteorGroundTicks;
    /**
     * Shared by the terrain fade and the meteor end fade; beginTerrainFade resets it to 0.
     */
    private int fadeTicks;
    /**
     * Scale from setup; fades multiply it by the remaining fraction so DATA_SCALE reaches 0
     * together with alpha.
     */
    private float baseScale = 1f;
    private static final int TERRAIN_FADE_TICKS = 10;
    /**
     * Rolling at 0.24 blocks per tick for 28 ground ticks covers about 6.72 blocks before the
     * 16-tick fade.
     */
    private static final int METEOR_GROUND_TRAVEL_TICKS = 28;
    private static final int METEOR_FADE_TICKS = 16;
    /**
     * Meteor pass damage and blast control are each applied at most once per entity per cast;
     * setup clears both sets.
     */
    private final Set<UUID> damagedEntities = new HashSet<>();
    private final Set<UUID> blastHitEntities = new HashSet<>();
    public SpellVisualEntity(EntityType<?> type, Level level) {
        super(type, level);
        // With noPhysics, movement is done by setPos; this tall box is replaced once
        // refreshCullingBounds runs.
        this.noPhysics = true;
        this.setBoundingBox(new AABB(-2.0D, 0.0D, -2.0D, 2.0D, 32.0D, 2.0D));
    }

    /**
     * Resets every per-cast field, so a reused entity starts clean; a caller passing groundLocked
     * true skips the meteor fall.
     */
    public void setup(int mode, float scale, int life, Vec3 motion, boolean groundLocked) {
        this.entityData.set(DATA_MODE, mode);
        this.entityData.set(DATA_SCALE, scale);
        this.entityData.set(DATA_ALPHA, 1.0F);
        this.baseScale = scale;
        this.life = life;
        this.motion = motion;
        this.setDeltaMovement(motion);
        this.active = true;
        this.terrainFading = false;
        this.landed = groundLocked;
        this.meteorImpactTriggered = false;
        this.meteorImpactDamageDone = false;
        this.meteorRollTicks = 0;
        this.meteorGroundTicks = 0;
        this.fadeTicks = 0;
        this.age = 0;
        this.spin = 0f;
        this.damagedEntities.clear();
        this.blastHitEntities.clear();
        this.refreshCullingBounds();
    }

    public int getMode() {
        return this.entityData.get(DATA_MODE);
    }

    public float getScale() {
        return this.entityData.get(DATA_SCALE);
    }

    public float getVisualAlpha() {
        return this.entityData.get(DATA_ALPHA);
    }

    /**
     * life of 0 is treated as 1 to avoid dividing by zero; e.g. age 5, partialTicks 0.5, life 20
     * gives 0.275.
     */
    public float getAnimationProgress(float partialTicks) {
        return Math.min(1.0F, (this.age + partialTicks) / Math.max(1, this.life));
    }

    /**
     * Uses tickCount rather than age: tornadoes turn 0.72 radians per tick, other modes 0.045.
     */
    public float getSpin(float partialTicks) {
        return this.getMode() == TORNADO ? (this.tickCount + partialTicks) * 0.72f : (this.tickCount + partialTicks) * 0.045f;
    }

    public Vec3 getMotion() {
        return this.motion;
    }

    public boolean isLanded() {
        return this.landed;
    }

    public int getRollTicks() {
        return this.meteorRollTicks;
    }

    public int getAge() {
        return this.age;
    }

    /**
     * Same ratio as getAnimationProgress but against a caller-given length and without partial
     * ticks.
     */
    public float getAnimation01(int totalTicks) {
        return Math.min(1.0F, (float) this.age / Math.max(1, totalTicks));
    }

    public boolean isMeteorImpactTriggered() {
        return this.meteorImpactTriggered;
    }

    public void triggerMeteorImpact() {
        this.meteorImpactTriggered = true;
    }

    public void setOwner(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    /**
     * A finite target Y ends the fall once reached; finite X and Z move the meteor onto that spot
     * at landing.
     */
    public void setMeteorTarget(double x, double y, double z) {
        this.meteorTargetX = x;
        this.meteorTargetY = y;
        this.meteorTargetZ = z;
    }

    public void setMeteorTargetY(double y) {
        this.meteorTargetY = y;
    }

    /**
     * Roll angle grows 0.24 radians per counted roll tick.
     */
    public float getMeteorRoll(float partialTicks) {
        return (this.meteorRollTicks + partialTicks) * 0.24f;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_MODE, SUNSTRIKE);
        builder.define(DATA_SCALE, 1.0F);
        builder.define(DATA_ALPHA, 1.0F);
    }

    @Override
    public void tick() {
        // The client branch returns early, so movement, damage and fades all happen only on the
        // server.
        super.tick();
        this.age++;

        if (this.level().isClientSide) {
            if (this.getMode() == METEOR && this.getScale() > 0.999f) {
                this.meteorRollTicks++;
            }
            this.refreshCullingBounds();
            return;
        }

        // Checked before expiry, so a fading entity finishes its fade even after age passes life.
        if (this.terrainFading) {
            this.tickTerrainFade();
            return;
        }
        // With life 20, handlers run for ages 1 to 20 and the entity is discarded on the tick age
        // reaches 21.
        if (!this.active || this.age > this.life) {
            this.discard();
            return;
        }

        switch (this.getMode()) {
            case BLAST -> this.tickBlast();
            case BLAST_SHARD -> this.tickBlastShard();
            case TORNADO -> this.tickTornado();
            case METEOR -> this.tickMeteor();
            default -> {
            }
        }
    }

    /**
     * Slides the blast along the ground, then hits targets in a capsule from its new position to a
     * front point ahead; near-zero motion means no move and no hits.
     */
    private void tickBlast() {
        if (!(this.level() instanceof ServerLevel level) || this.motion.lengthSqr() < 0.00001D) return;

        Vec3 horizontal = new Vec3(this.motion.x, 0.0D, this.motion.z);
        Vec3 previous = this.position();
        if (!this.advanceAlongGround(horizontal)) return;

        // Reach grows over 18 ticks: age 0 gives length 2.4 and width 2.16, age 9 gives 11.7 and
        // 2.43, age 18 and later give 21 and 2.7.
        double progress = Math.min(1.0D, this.age / 18.0D);
        double length = 3.0D * (0.8D + progress * 6.2D);
        double width = 3.0D * (0.72D + progress * 0.18D);
        Vec3 direction = horizontal.normalize();
        Vec3 front = this.position().add(direction.scale(length));

        // Coarse box spanning the old position and the front, padded by width sideways, 1.25 below
        // and 2 above, narrowed by segmentDistanceWithin.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(
                Math.min(previous.x, front.x) - width,
                Math.min(previous.y, front.y) - 1.25D,
                Math.min(previous.z, front.z) - width,
                Math.max(previous.x, front.x) + width,
                Math.max(previous.y, front.y) + 2.0D,
                Math.max(previous.z, front.z) + width))) {
            // The hit-set add comes last, so a target is only recorded once it passes every other
            // check, and each is controlled once.
            if ((this.ownerUuid != null && target.getUUID().equals(this.ownerUuid))
                    || !target.isAlive() || target == this.getEntityOwner(level)
                    || !segmentDistanceWithin(target.position(), this.position(), front, width)
                    || !this.blastHitEntities.add(target.getUUID())) continue;

            // Push points horizontally away from the owner, or from the blast if the owner is not
            // loaded; a target on that exact spot is pushed along the blast direction.
            Vec3 away = target.position().subtract(this.getOwnerPosition(level));
            away = new Vec3(away.x, 0.0D, away.z);
            if (away.lengthSqr() < 0.0001D) away = direction;
            away = away.normalize().scale(SpellLogic.BLAST_NORMAL_PUSH_SPEED);
            SpellLogic.applyBlastControl(target, this.ownerUuid, target.position(), away, SpellLogic.BLAST_NORMAL_CONTROL_TICKS);
        }
        this.refreshCullingBounds();
    }

    /**
     * Stationary expanding ring: radius is 0.072 at age 0, 3.336 at age 5 and 6.6 from age 10,
     * checked as a horizontal circle after the box query.
     */
    private void tickBlastShard() {
        if (!(this.level() instanceof ServerLevel level)) return;

        double progress = Math.min(1.0D, this.age / 10.0D);
        double radius = 2.4D * (0.03D + progress * 2.72D);
        Vec3 center = this.position();

        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(
                center.x - radius - 0.5D, center.y - 1.25D, center.z - radius - 0.5D,
                center.x + radius + 0.5D, center.y + 2.0D, center.z + radius + 0.5D))) {
            if ((this.ownerUuid != null && target.getUUID().equals(this.ownerUuid))
                    || !target.isAlive() || target == this.getEntityOwner(level)) continue;

            Vec3 delta = target.position().subtract(center);
            if (delta.x * delta.x + delta.z * delta.z > radius * radius) continue;
            if (!this.blastHitEntities.add(target.getUUID())) continue;

            Vec3 away = target.position().subtract(this.getOwnerPosition(level));
            away = new Vec3(away.x, 0.0D, away.z);
            // Fallback push along +x when the target stands on the owner's horizontal position.
            if (away.lengthSqr() < 0.0001D) away = new Vec3(1.0D, 0.0D, 0.0D);
            SpellLogic.applyBlastControl(target, this.ownerUuid, target.position(), away.normalize().scale(SpellLogic.BLAST_UPGRADED_PUSH_SPEED), SpellLogic.BLAST_UPGRADED_CONTROL_TICKS);
        }
        this.refreshCullingBounds();
    }

    /**
     * Null when no owner is set or the owner is not loaded in this level.
     */
    private Entity getEntityOwner(ServerLevel level) {
        return this.ownerUuid == null ? null : level.getEntity(this.ownerUuid);
    }

    private Vec3 getOwnerPosition(ServerLevel level) {
        Entity owner = this.getEntityOwner(level);
        return owner == null ? this.position() : owner.position();
    }

    /**
     * Projects the point onto segment a-b with t clamped to 0..1, then compares only horizontal
     * distance; e.g. a=(0,0,0), b=(10,0,0), point (12,5,3) clamps to b, giving 13 against radius
     * squared. A zero-length segment uses a.
     */
    private static boolean segmentDistanceWithin(Vec3 point, Vec3 a, Vec3 b, double radius) {
        Vec3 ab = b.subtract(a);
        Vec3 ap = point.subtract(a);
        double lenSq = ab.lengthSqr();
        double t = lenSq < 1.0E-8D ? 0.0D : Math.max(0.0D, Math.min(1.0D, ap.dot(ab) / lenSq));
        Vec3 closest = a.add(ab.scale(t));
        double dx = point.x - closest.x;
        double dz = point.z - closest.z;
        return dx * dx + dz * dz <= radius * radius;
    }

    /**
     * Three phases: falling until the target height or solid ground, rolling along the ground for
     * a fixed number of ticks, then impact and fade.
     */
    private void tickMeteor() {
        if (!this.landed) {
            Vec3 next = this.position().add(this.motion);
            // Targets are burned at the next position before the move is made.
            this.damageEntitiesAlongPath(next, 1.2D);
            boolean reachedTarget = Double.isFinite(this.meteorTargetY) && next.y <= this.meteorTargetY;
            if (!reachedTarget && !this.isSolidBelow(next)) {
                this.setPos(next.x, next.y, next.z);
                this.setDeltaMovement(this.motion);
                this.meteorRollTicks++;
                return;
            }

            // No target height and no surface found means the meteor cannot land, so it fades
            // instead.
            double landingY = Double.isFinite(this.meteorTargetY) ? this.meteorTargetY : this.groundSurfaceY(next.x, next.z);
            if (!Double.isFinite(landingY)) {
                this.beginTerrainFade();
                return;
            }

            double landingX = Double.isFinite(this.meteorTargetX) ? this.meteorTargetX : next.x;
            double landingZ = Double.isFinite(this.meteorTargetZ) ? this.meteorTargetZ : next.z;
            this.setPos(landingX, landingY, landingZ);
            this.landed = true;
            // A vertical fall has no horizontal direction, so yaw supplies one: yaw 0 gives (0, 0,
            // 1).
            Vec3 horizontal = new Vec3(this.motion.x, 0.0D, this.motion.z);
            if (horizontal.lengthSqr() < 0.0001D) {
                float yaw = (float) Math.toRadians(this.getYRot());
                horizontal = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
            } else {
                horizontal = horizontal.normalize();
            }
            this.motion = horizontal.scale(0.24D);
            this.setDeltaMovement(this.motion);
            return;
        }
        // Impact fires once, then alpha and scale drop linearly, e.g. fadeTicks 4 leaves 0.75; at
        // 16 the entity is discarded.
        if (this.meteorGroundTicks >= METEOR_GROUND_TRAVEL_TICKS) {
            this.motion = Vec3.ZERO;
            this.setDeltaMovement(Vec3.ZERO);
            if (!this.meteorImpactDamageDone) {
                this.meteorImpactDamageDone = true;
                this.meteorImpactTriggered = true;
                this.dealMeteorImpactDamage();
            }
            this.fadeTicks++;
            float remaining = 1.0F - (float) this.fadeTicks / METEOR_FADE_TICKS;
            this.entityData.set(DATA_ALPHA, Math.max(0.0F, remaining));
            this.entityData.set(DATA_SCALE, this.baseScale * Math.max(0.0F, remaining));
            if (this.fadeTicks >= METEOR_FADE_TICKS) this.discard();
            return;
        }
        // Ground ticks count only successful steps; a failed step has already started the terrain
        // fade.
        if (!this.advanceAlongGround(this.motion)) return;
        Vec3 actual = this.position();
        this.setDeltaMovement(this.motion);
        this.damageEntitiesAlongPath(actual, 1.35D);
        this.meteorRollTicks++;
        this.meteorGroundTicks++;
    }

    /**
     * Every call re-ignites targets for at least 100 ticks, but damage is dealt once per target:
     * 16 if the owner has the shard effect, otherwise 7.
     */
    private void damageEntitiesAlongPath(Vec3 center, double radius) {
        if (!(this.level() instanceof ServerLevel level)) return;
        AABB area = new AABB(
                center.x - radius, center.y - 1.0D, center.z - radius,
                center.x + radius, center.y + 2.5D, center.z + radius);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area)) {
            if (this.ownerUuid != null && target.getUUID().equals(this.ownerUuid)) continue;
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 100));
            if (this.damagedEntities.add(target.getUUID())) {
                float passDamage = this.hasOwnerShard(level) ? 16.0F : 7.0F;
                target.hurt(level.damageSources().inFire(), passDamage);
            }
        }
    }

    /**
     * Only a loaded ServerPlayer owner can have the effect; any other owner returns false.
     */
    private boolean hasOwnerShard(ServerLevel level) {
        if (this.ownerUuid == null) return false;
        Entity owner = level.getEntity(this.ownerUuid);
        if (!(owner instanceof ServerPlayer player)) return false;
        Holder<MobEffect> shard = BuiltInRegistries.MOB_EFFECT
                .wrapAsHolder(ModEffects.AGHANIM_SHARD.get());
        return player.hasEffect(shard);
    }

    /**
     * Box query, then a 4-block spherical cut around a point 0.15 above the meteor. Each target
     * gets 140 fire ticks, 20 magic damage and knockback regardless of the pass hits.
     */
    private void dealMeteorImpactDamage() {
        if (!(this.level() instanceof ServerLevel level)) return;
        Vec3 center = this.position().add(0.0D, 0.15D, 0.0D);
        AABB area = new AABB(
                center.x - 3.5D, center.y - 1.5D, center.z - 3.5D,
                center.x + 3.5D, center.y + 3.0D, center.z + 3.5D);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area)) {
            if (this.ownerUuid != null && target.getUUID().equals(this.ownerUuid)) continue;
            double distance = target.position().distanceTo(center);
            if (distance > 4.0D) continue;
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 140));
            target.hurt(level.damageSources().magic(), 20.0F);
            Vec3 knock = target.position().subtract(center);
            // A target exactly at the centre is thrown straight up, 1.2 plus 0.65 for 1.85 upward.
            if (knock.lengthSqr() < 0.0001D) knock = new Vec3(0.0D, 1.0D, 0.0D);
            target.setDeltaMovement(knock.normalize().scale(1.2D).add(0.0D, 0.65D, 0.0D));
            // hurtMarked makes the server send the new velocity to the client.
            target.hurtMarked = true;
        }
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private boolean isSolidBelow(Vec3 p) {
        if (!(this.level() instanceof ServerLevel level)) return false;
        // Probes the block 0.15 below the point, so a point resting on a block top counts as
        // grounded.
        return level.getBlockState(BlockPos.containing(p.x, p.y - 0.15D, p.z)).isSolid();
    }

    private double groundY() {
        if (!(this.level() instanceof ServerLevel level)) return this.getY();
        // Top of the motion-blocking heightmap, ignoring leaves, at the entity's own column.
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, this.blockPosition()).getY();
    }

    /**
     * The tornado follows the ground at its setup motion until a step fails.
     */
    private void tickTornado() {
        if (!this.advanceAlongGround(this.motion)) return;
        this.setDeltaMovement(this.motion);
        this.spin += 0.65F;
    }

    /**
     * Returns true after moving, or without moving when motion is negligible; returns false on the
     * client or when it starts a fade. Steps up at most 3 blocks and down at most 4.
     */
    private boolean advanceAlongGround(Vec3 horizontalMotion) {
        if (!(this.level() instanceof ServerLevel level)) return false;
        Vec3 current = this.position();
        Vec3 horizontal = new Vec3(horizontalMotion.x, 0.0D, horizontalMotion.z);
        if (horizontal.lengthSqr() < 1.0E-8D) return true;

        Vec3 next = current.add(horizontal);
        double targetY = this.groundSurfaceY(next.x, next.z);
        if (!Double.isFinite(targetY)) {
            this.beginTerrainFade();
            return false;
        }

        double deltaY = targetY - current.y;
        // For example, from y 64 a surface at 68 gives deltaY 4, too high, so the effect fades
        // instead of climbing.
        if (deltaY > 3.0001D || deltaY < -4.0001D) {
            this.beginTerrainFade();
            return false;
        }

        this.setPos(next.x, targetY, next.z);
        this.setDeltaMovement(horizontal);
        return true;
    }

    /**
     * Scans the column at x,z from 3 blocks above to 8 below the entity's current height, not the
     * queried point's, and returns the first solid block top. E.g. entity at y 64 starts at block
     * 63 and checks 66 down to 55.
     */
    private double groundSurfaceY(double x, double z) {
        if (!(this.level() instanceof ServerLevel level)) return Double.NaN;
        BlockPos bp = BlockPos.containing(x, this.getY() - 0.01D, z);
        for (int dy = 3; dy >= -8; --dy) {
            BlockPos check = bp.offset(0, dy, 0);
            if (level.getBlockState(check).isSolid()) {
                return check.getY() + 1.0D;
            }
        }
        return Double.NaN;
    }

    private void beginTerrainFade() {
        // Repeated calls do nothing, so fadeTicks is not reset mid-fade.
        if (this.terrainFading) return;
        this.terrainFading = true;
        this.fadeTicks = 0;
        this.motion = Vec3.ZERO;
        this.setDeltaMovement(Vec3.ZERO);
    }

    private void tickTerrainFade() {
        this.fadeTicks++;
        // Linear fade: fadeTicks 5 gives alpha 0.5, and the entity is discarded at 10.
        float alpha = Math.max(0.0F, 1.0F - (float) this.fadeTicks / TERRAIN_FADE_TICKS);
        this.entityData.set(DATA_ALPHA, alpha);
        this.entityData.set(DATA_SCALE, this.baseScale * alpha);
        if (this.fadeTicks >= TERRAIN_FADE_TICKS) this.discard();
    }

    private double groundYAt(double x, double z) {
        if (!(this.level() instanceof ServerLevel level)) return this.getY();
        // Heightmap top for any column, queried from y 0; off-server it falls back to the entity's
        // Y.
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(x, 0.0D, z)).getY();
    }

    /**
     * Sets the real bounding box per mode, sized to the visual; runs every client tick and before
     * each culling query.
     */
    private void refreshCullingBounds() {
        switch (this.getMode()) {
            case SUNSTRIKE -> {
                // Sunstrike covers from 1 below the entity to 8 above the world's build limit.
                double top = this.level().getMaxBuildHeight() + 8.0D;
                this.setBoundingBox(new AABB(
                        this.getX() - 2.5D, this.getY() - 1.0D, this.getZ() - 2.5D,
                        this.getX() + 2.5D, top, this.getZ() + 2.5D));
            }
            case BLAST, BLAST_SHARD -> {
                // The client has only the synced movement, not the server's motion field.
                Vec3 dir = new Vec3(this.getDeltaMovement().x, 0.0D, this.getDeltaMovement().z);
                // A stationary blast defaults to facing +z.
                if (dir.lengthSqr() < 1.0E-8D) dir = new Vec3(0.0D, 0.0D, 1.0D);
                dir = dir.normalize();
                if (this.getMode() == BLAST) {
                    // Same growth as tickBlast with 0.75 extra width, but driven by the client's
                    // own age count.
                    double progress = Math.min(1.0D, this.age / 18.0D);
                    double length = 3.0D * (0.8D + progress * 6.2D);
                    double width = 3.0D * (0.72D + progress * 0.18D) + 0.75D;
                    Vec3 end = this.position().add(dir.scale(length));
                    this.setBoundingBox(AABB.ofSize(this.position().add(end).scale(0.5D),
                            Math.abs(end.x - this.getX()) + width * 2.0D + 1.0D,
                            3.5D,
                            Math.abs(end.z - this.getZ()) + width * 2.0D + 1.0D));
                } else {
                    // Mirrors the ring radius in tickBlastShard plus a 0.75 margin.
                    double progress = Math.min(1.0D, this.age / 10.0D);
                    double radius = 2.4D * (0.03D + progress * 2.72D) + 0.75D;
                    this.setBoundingBox(AABB.ofSize(this.position(),
                            radius * 2.0D,
                            3.5D,
                            radius * 2.0D));
                }
            }
            case TORNADO -> this.setBoundingBox(new AABB(
                    this.getX() - 7.0D, this.getY(), this.getZ() - 7.0D,
                    this.getX() + 7.0D, this.getY() + 14.0D, this.getZ() + 7.0D));
            case METEOR -> this.setBoundingBox(new AABB(
                    this.getX() - 3.0D, this.getY() - 1.0D, this.getZ() - 3.0D,
                    this.getX() + 3.0D, this.getY() + 5.0D, this.getZ() + 3.0D));
            case EMP, EMP_LIGHTNING -> this.setBoundingBox(new AABB(
                    this.getX() - 7.0D, this.getY() - 1.0D, this.getZ() - 7.0D,
                    this.getX() + 7.0D, this.getY() + 3.0D, this.getZ() + 7.0D));
            case REALITY_FIELD -> this.setBoundingBox(new AABB(
                    this.getX() - 7.0D, this.getY() - 1.0D, this.getZ() - 7.0D,
                    this.getX() + 7.0D, this.getY() + 1.0D, this.getZ() + 7.0D));
            case REALITY_HOLE -> this.setBoundingBox(new AABB(
                    this.getX() - 9.0D, this.getY() - 1.0D, this.getZ() - 9.0D,
                    this.getX() + 9.0D, this.getY() + 1.0D, this.getZ() + 9.0D));
            default -> {
            }
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Recomputed first so culling follows the current age and position rather than the last
        // tick's box.
        this.refreshCullingBounds();
        return super.getBoundingBoxForCulling();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Effects are not meant to survive a reload; the matching save method writes nothing.
        this.discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // These modes stay visible below a squared distance of 1e12, up to a million blocks;
        // others use the default range.
        return this.getMode() == SUNSTRIKE || this.getMode() == TORNADO
                || this.getMode() == REALITY_FIELD || this.getMode() == REALITY_HOLE
                || this.getMode() == EMP_LIGHTNING
                ? distance < 1_000_000_000_000.0D
                : super.shouldRenderAtSqrDistance(distance);
    }

    @Override
    public boolean isPickable() {
        // Crosshair picking ignores the entity, so players cannot target or hit it.
        return false;
    }
}
