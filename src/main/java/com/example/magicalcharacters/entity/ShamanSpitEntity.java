/*
 * Projectile that bends its motion toward a target entity and damages the first eligible living
 * entity it touches. Each server tick counts down its life and steers toward the centre of the
 * target's bounding box at a constant speed. It then moves the entity by hand and checks a
 * slightly enlarged box for hits. Steered motion is pushed through a synced vector, which clients
 * replay every tick to move and orient their own copy. The owner UUID exists only on the server.
 * It keeps the owner and its allies out of the hit check and attributes the damage.
 */
package com.example.magicalcharacters.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ShamanSpitEntity extends Entity {
    private UUID ownerUuid;
    /**
     * readAdditionalSaveData restores these defaults, 5 damage and 40 ticks of life, when the tags
     * are absent.
     */
    private float damage = 5.0F;
    private int life = 40;
    /**
     * Set once a hit lands; from then on tick returns at once, so no further movement or damage
     * follows.
     */
    private boolean hit;

    private static final EntityDataAccessor<Optional<UUID>> DATA_TARGET = SynchedEntityData.defineId(ShamanSpitEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Motion is synced as a float vector because clients never run the steering and need the
     * latest heading to advance their copy.
     */
    private static final EntityDataAccessor<Vector3f> DATA_MOTION = SynchedEntityData.defineId(ShamanSpitEntity.class, EntityDataSerializers.VECTOR3);

    static final double SPEED = 0.72D;
    /**
     * Fraction of the target direction blended into the heading each tick, so the projectile turns
     * gradually instead of snapping onto the target.
     */
    private static final double HOMING_STRENGTH = 0.17D;

    public ShamanSpitEntity(EntityType<? extends ShamanSpitEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_TARGET, Optional.empty());
        builder.define(DATA_MOTION, new Vector3f());
    }

    public void setOwner(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public void setTarget(UUID targetUuid) {
        this.entityData.set(DATA_TARGET, Optional.ofNullable(targetUuid));
    }

    public UUID getTarget() {
        return this.entityData.get(DATA_TARGET).orElse(null);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getDamage() {
        return this.damage;
    }

    /**
     * Sets local motion on both sides but writes the synced slot only on the server, so a client
     * call never replaces what the server sends.
     */
    public void setSyncedMotion(Vec3 motion) {
        this.setDeltaMovement(motion);
        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_MOTION, new Vector3f((float) motion.x, (float) motion.y, (float) motion.z));
        }
    }

    private Vec3 getSyncedMotion() {
        Vector3f motion = this.entityData.get(DATA_MOTION);
        return new Vec3(motion.x(), motion.y(), motion.z());
    }

    private void updateRotationFromMotion(Vec3 motion) {
        // Near-zero motion keeps the last rotation instead of computing atan2 of zeros. Yaw is
        // atan2(-x, z), so motion (1,0,0) gives -90 and (0,0,1) gives 0. Rising motion gives a
        // negative pitch.
        if (motion.lengthSqr() < 1.0E-8D) {
            return;
        }
        this.setYRot((float) (Math.atan2(-motion.x, motion.z) * (180D / Math.PI)));
        this.setXRot((float) (Math.atan2(-motion.y, Math.sqrt(motion.x * motion.x + motion.z * motion.z)) * (180D / Math.PI)));
    }

    @Override
    public void tick() {
        super.tick();
        if (this.hit) {
            return;
        }

        // Clients only replay the synced motion; lifetime, steering and hits are handled on the
        // server.
        if (this.level().isClientSide()) {
            Vec3 clientMotion = getSyncedMotion();
            if (clientMotion.lengthSqr() > 1.0E-8D) {
                this.setDeltaMovement(clientMotion);
                Vec3 next = this.position().add(clientMotion);
                this.setPos(next.x, next.y, next.z);
                updateRotationFromMotion(clientMotion);
            }
            return;
        }

        // Because of the pre-decrement, the default life of 40 yields 39 moving ticks before the
        // projectile is discarded.
        if (--this.life <= 0) {
            this.discard();
            return;
        }

        // Without a live target, the previous motion is kept and the projectile flies straight.
        Vec3 motion = this.getDeltaMovement();
        if (this.level() instanceof ServerLevel serverLevel) {
            LivingEntity target = resolveTarget(serverLevel);
            if (target != null && target.isAlive() && !target.isRemoved()) {
                Vec3 toTarget = target.getBoundingBox().getCenter().subtract(this.position());
                double lenSq = toTarget.lengthSqr();
                if (lenSq > 1.0E-6D) {
                    // Bend the current heading toward the target, then keep a constant speed.
                    Vec3 desired = toTarget.scale(1.0D / Math.sqrt(lenSq));
                    Vec3 currentDir = motion.lengthSqr() > 1.0E-8D ? motion.normalize() : desired;
                    // Weighted blend: a heading of (1,0,0) and a target direction of (0,0,1) give
                    // (0.83,0,0.17), which normalises and scales to about (0.705,0,0.145).
                    Vec3 steered = currentDir.scale(1.0D - HOMING_STRENGTH).add(desired.scale(HOMING_STRENGTH));
                    if (steered.lengthSqr() > 1.0E-8D) {
                        motion = steered.normalize().scale(SPEED);
                        this.setSyncedMotion(motion);
                    }
                }
            }
        }

        // With zero motion and nothing to steer toward, the projectile stays in place until its
        // life runs out.
        if (motion.lengthSqr() < 1.0E-8D) {
            return;
        }
        Vec3 next = this.position().add(motion);
        this.setPos(next.x, next.y, next.z);
        updateRotationFromMotion(motion);

        if (this.level() instanceof ServerLevel serverLevel) {
            LivingEntity owner = resolveOwner(serverLevel);
            // Built after the move, so the hit check uses the new position, enlarged by 0.3 on
            // each side.
            AABB hitBox = this.getBoundingBox().inflate(0.3D);
            // The return inside the loop means only the first match is damaged in a tick, and the
            // projectile is removed with it.
            for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, hitBox, e -> e.isAlive() && e != owner && !e.isInvulnerable() && (owner == null || !e.isAlliedTo(owner)))) {
                // Damage is credited to the owner as a mob attack while the owner resolves;
                // otherwise it is plain magic damage.
                DamageSource source = owner != null ? serverLevel.damageSources().mobAttack(owner) : serverLevel.damageSources().magic();
                target.hurt(source, this.damage);
                this.hit = true;
                this.discard();
                return;
            }
        }
    }

    private LivingEntity resolveTarget(ServerLevel serverLevel) {
        UUID targetUuid = this.getTarget();
        if (targetUuid == null) {
            return null;
        }
        Entity entity = serverLevel.getEntity(targetUuid);
        // A UUID that resolves to a non-living entity is treated as having no target or owner.
        return entity instanceof LivingEntity living ? living : null;
    }

    private LivingEntity resolveOwner(ServerLevel serverLevel) {
        if (this.ownerUuid == null) {
            return null;
        }
        Entity entity = serverLevel.getEntity(this.ownerUuid);
        return entity instanceof LivingEntity living ? living : null;
    }

    @Override
    public boolean shouldRender(double x, double y, double z) {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerUuid = tag.getUUID("Owner");
        }
        if (tag.hasUUID("Target")) {
            // The target is written straight into the synced slot, which is its only storage.
            this.entityData.set(DATA_TARGET, Optional.of(tag.getUUID("Target")));
        }
        this.damage = tag.contains("Damage") ? tag.getFloat("Damage") : 5.0F;
        this.life = tag.contains("Life") ? tag.getInt("Life") : 40;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUuid != null) {
            tag.putUUID("Owner", this.ownerUuid);
        }
        UUID target = this.getTarget();
        if (target != null) {
            tag.putUUID("Target", target);
        }
        tag.putFloat("Damage", this.damage);
        tag.putInt("Life", this.life);
    }
}
