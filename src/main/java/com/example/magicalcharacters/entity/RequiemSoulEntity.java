/*
 * Flies straight from its setup position, damaging each living entity other than the owner once
 * per pass. At maxDistance it either disappears or waits 10 ticks and then homes back to its
 * owner. The server drives movement and hits. The client only spawns particles, chosen from synced
 * data: the returning and black-visual flags and the traveled and maximum distances. The server
 * discards the soul if setup was never called, and also after 200 ticks of age or when it is
 * loaded from a save, so it never outlives a session.
 */
package com.example.magicalcharacters.entity;

import com.example.magicalcharacters.particle.ModParticles;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RequiemSoulEntity extends Entity {
    /**
     * These values are synced so that client-side ticks and the accessors below can choose visuals
     * without the server-only fields.
     */
    private static final EntityDataAccessor<Boolean> DATA_RETURNING = SynchedEntityData.defineId(RequiemSoulEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_BLACK_VISUAL = SynchedEntityData.defineId(RequiemSoulEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_RETURN_ENABLED = SynchedEntityData.defineId(RequiemSoulEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_TRAVELED = SynchedEntityData.defineId(RequiemSoulEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_MAX_DISTANCE = SynchedEntityData.defineId(RequiemSoulEntity.class, EntityDataSerializers.FLOAT);

    private Vec3 direction = Vec3.ZERO;
    private double speed = 0.75;
    private double maxDistance = 15;
    private double traveled = 0;
    private int ownerId = -1;
    private float damage = 0;
    /**
     * Holds the ids of entities already damaged during the current pass. It is cleared at the
     * turnaround, so the same targets can be hit again on the way back.
     */
    private final Set<Integer> hitEntities = new HashSet<>();
    private int waitTicks = 0;
    private int age = 0;
    /**
     * This is 200 ticks, ten seconds at 20 ticks per second, counted on both sides as an upper
     * bound on lifetime.
     */
    private static final int MAX_AGE = 20 * 10;
    private boolean initialized = false;

    public RequiemSoulEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Movement is applied directly with setPos each tick, so collision physics is turned off.
        this.noPhysics = true;
    }

    /**
     * This short form defaults blackVisual to false and returnEnabled to true.
     */
    public void setup(Vec3 direction, double speed, double maxDistance, int ownerId, float damage, boolean returning) {
        setup(direction, speed, maxDistance, ownerId, damage, returning, false, true);
    }

    public void setup(Vec3 direction, double speed, double maxDistance, int ownerId, float damage, boolean returning, boolean blackVisual) {
        setup(direction, speed, maxDistance, ownerId, damage, returning, blackVisual, true);
    }

    public void setup(Vec3 direction, double speed, double maxDistance, int ownerId, float damage, boolean returning, boolean blackVisual, boolean returnEnabled) {
        // The direction is normalized so that speed alone sets the blocks moved per tick.
        this.direction = direction.normalize();
        this.speed = speed;
        this.maxDistance = maxDistance;
        this.ownerId = ownerId;
        this.damage = damage;
        this.traveled = 0;
        this.hitEntities.clear();
        this.waitTicks = 0;
        this.age = 0;
        this.initialized = true;
        if (this.entityData != null) {
            this.entityData.set(DATA_RETURNING, returning);
            this.entityData.set(DATA_BLACK_VISUAL, blackVisual);
            this.entityData.set(DATA_RETURN_ENABLED, returnEnabled);
            this.entityData.set(DATA_TRAVELED, 0F);
            this.entityData.set(DATA_MAX_DISTANCE, (float) maxDistance);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults match the field defaults, so an entity that was never set up shows a
        // plain outbound soul with return enabled.
        builder.define(DATA_RETURNING, false);
        builder.define(DATA_BLACK_VISUAL, false);
        builder.define(DATA_RETURN_ENABLED, true);
        builder.define(DATA_TRAVELED, 0F);
        builder.define(DATA_MAX_DISTANCE, 15F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
    }

    @Override
    public void tick() {
        super.tick();
        // The discard applies only on the server. Client copies are never set up locally and rely
        // on synced data instead.
        if (!this.level().isClientSide() && !initialized) {
            this.discard();
            return;
        }
        if (this.entityData == null) return;
        this.age++;
        if (this.age > MAX_AGE) {
            this.discard();
            return;
        }
        if (this.level().isClientSide) {
            if (Boolean.TRUE.equals(this.entityData.get(DATA_BLACK_VISUAL))) {
                Vec3 m = this.getDeltaMovement();
                // Smoke is placed 0.65 blocks behind the direction of motion. When the soul is
                // nearly still it is placed at the soul itself.
                Vec3 back = m.lengthSqr() > 1.0E-6D ? m.normalize().scale(-0.65D) : Vec3.ZERO;
                double bx = this.getX() + back.x;
                double by = this.getY() + 0.24D + back.y;
                double bz = this.getZ() + back.z;
                double maxDist = this.entityData.get(DATA_MAX_DISTANCE);
                double traveledDist = this.entityData.get(DATA_TRAVELED);
                // With maxDistance 15, smoke appears only while traveled is below 9.75, the first
                // 65 percent of the path.
                boolean stillInSmokeTrail = maxDist > 1.0E-6D && traveledDist < maxDist * 0.65D;
                // Adding the entity id staggers the emissions, so each soul puffs once every 8
                // ticks but not all souls on the same tick.
                boolean emissionTick = Math.floorMod(this.tickCount + this.getId(), 8) == 0;
                if (stillInSmokeTrail && emissionTick) {
                    this.level().addParticle(ModParticles.REQUIEM_BLACK_SMOKE.get(), bx, by, bz, m.x * 0.02D, 0.008D, m.z * 0.02D);
                }
            } else {
                if (Boolean.TRUE.equals(this.entityData.get(DATA_RETURNING))) this.level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY(), this.getZ(), 0, 0, 0);
                else this.level().addParticle(ParticleTypes.SWEEP_ATTACK, this.getX(), this.getY(), this.getZ(), 0, 0, 0);
            }
            return;
        }
        // During the wait the soul holds still. When the countdown reaches zero it turns around,
        // resets distance and hits, or is discarded if the owner is gone.
        if (waitTicks > 0) {
            waitTicks--;
            if (waitTicks <= 0) {
                Entity owner = ((ServerLevel) this.level()).getEntity(ownerId);
                if (owner == null) { this.discard(); return; }
                this.entityData.set(DATA_RETURNING, true);
                traveled = 0;
                this.entityData.set(DATA_TRAVELED, 0F);
                hitEntities.clear();
            }
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        Entity owner = ((ServerLevel) this.level()).getEntity(ownerId);
        // A returning soul steers toward a point 0.8 above the owner's feet and is discarded
        // within 0.5 blocks of it (0.25 squared).
        if (Boolean.TRUE.equals(this.entityData.get(DATA_RETURNING))) {
            if (owner == null || !owner.isAlive()) { this.discard(); return; }
            Vec3 target = owner.position().add(0, 0.8, 0);
            Vec3 toOwner = target.subtract(this.position());
            if (toOwner.lengthSqr() < 0.25) { this.discard(); return; }
            direction = toOwner.normalize();
        }
        Vec3 motion = direction.scale(speed);
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        this.setDeltaMovement(motion);
        // With speed 0.75 and maxDistance 15, traveled reaches 15 after exactly 20 ticks, which
        // starts the 10-tick wait.
        traveled += speed;
        this.entityData.set(DATA_TRAVELED, (float) traveled);
        AABB hitBox = this.getBoundingBox().inflate(0.25);
        // The box is the soul's hitbox grown by 0.25 on each side, and the owner is filtered out
        // by id.
        for (Entity entity : this.level().getEntities(this, hitBox, e -> e instanceof LivingEntity && e.getId() != ownerId)) {
            LivingEntity living = (LivingEntity) entity;
            if (!hitEntities.contains(entity.getId())) {
                hitEntities.add(entity.getId());
                // Magic damage names the soul as the direct source and gives no causing entity.
                DamageSource source = new DamageSource(this.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.MAGIC), this, null);
                living.hurt(source, damage);
            }
        }
        if (!Boolean.TRUE.equals(this.entityData.get(DATA_RETURNING)) && traveled >= maxDistance) {
            // With return disabled, the soul ends at maxDistance instead of waiting.
            if (!Boolean.TRUE.equals(this.entityData.get(DATA_RETURN_ENABLED))) {
                this.discard();
                return;
            }
            waitTicks = 10;
            traveled = 0;
            this.entityData.set(DATA_TRAVELED, 0F);
        } else if (Boolean.TRUE.equals(this.entityData.get(DATA_RETURNING))) {
            // This second check uses the owner's foot position rather than the raised target, so a
            // move that ends close to the feet also ends the return.
            Entity currentOwner = ((ServerLevel) this.level()).getEntity(ownerId);
            if (currentOwner == null || !currentOwner.isAlive() || this.distanceToSqr(currentOwner) < 0.25) {
                this.discard();
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { this.discard(); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean isNoGravity() { return true; }

    /**
     * These read synced data, so they give correct values on the client for rendering.
     */
    public boolean isBlackVisual() { return Boolean.TRUE.equals(this.entityData.get(DATA_BLACK_VISUAL)); }

    public boolean isReturning() { return Boolean.TRUE.equals(this.entityData.get(DATA_RETURNING)); }

    public double getTraveledDistance() { return this.entityData.get(DATA_TRAVELED); }
    public double getMaxDistance() { return this.entityData.get(DATA_MAX_DISTANCE); }

    /**
     * Rises by 0.2 per tick, interpolated by partialTick. For example, at tick 10 with a partial
     * tick of 0.5 it returns 2.1.
     */
    public float visualSpin(float partialTick) {
        return (this.tickCount + partialTick) * 0.2F;
    }
}
