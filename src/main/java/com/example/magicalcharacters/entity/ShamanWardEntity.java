/*
 * A stationary entity that, on the server, holds living non-allied entities inside a circular cage
 * around a stored center, follows the nearest eligible one and fires a ShamanSpitEntity at it on a
 * fixed cycle. Each server tick counts down the lifetime, the cooldown and the animation counter,
 * then runs enforceBarrier, updateTrackedTarget and the spit steps in that order. The target UUID,
 * aim yaw and animation ticks sit in synced entity data so clients can show aim and animation. The
 * owner, cage center, lifetime and health are server-side fields saved to NBT. Owner and target
 * are looked up from UUIDs at each use, so either may resolve to null.
 */
package com.example.magicalcharacters.entity;

import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.skill.ShadowShamanSkillHandler;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ShamanWardEntity extends Entity {
    private UUID ownerUuid;
    private Vec3 cageCenter = Vec3.ZERO;
    /**
     * Remaining life in ticks, cut by one each server tick; with the default 900 the ward is
     * discarded on its 900th tick.
     */
    private int lifetime = 900;
    /**
     * Kept in 0..2 by setHealthValue; reaching 0 discards the ward, either in hurt or on the next
     * tick.
     */
    private float health = 2.0F;
    /**
     * Ticks until a new spit may begin; tick sets it to 24 after each beginSpit call, even one
     * that found no target.
     */
    private int attackCooldown = 0;

    private static final EntityDataAccessor<Optional<UUID>> DATA_TARGET =
            SynchedEntityData.defineId(ShamanWardEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Float> DATA_AIM_YAW =
            SynchedEntityData.defineId(ShamanWardEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS =
            SynchedEntityData.defineId(ShamanWardEntity.class, EntityDataSerializers.INT);

    /**
     * Horizontal radius of the cage; height is ignored, so the cage is a vertical cylinder.
     */
    public static final double BARRIER_RADIUS = 2.35D;
    /**
     * Half-size of the cube searched for targets, and the horizontal distance from the cage center
     * past which the current target is replaced.
     */
    public static final double TARGET_RADIUS = 12.0D;
    public static final int ATTACK_ANIMATION_TICKS = 8;

    public ShamanWardEntity(EntityType<? extends ShamanWardEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_TARGET, Optional.empty());
        builder.define(DATA_AIM_YAW, 0.0F);
        builder.define(DATA_ATTACK_TICKS, 0);
    }

    public void setOwner(UUID owner) { this.ownerUuid = owner; }
    public UUID getOwnerUuid() { return ownerUuid; }
    /**
     * Values below 1 become 1, so the ward is discarded on its first server tick.
     */
    public void setLifetime(int ticks) { this.lifetime = Math.max(1, ticks); }
    public float getHealthValue() { return health; }
    public void setHealthValue(float value) { this.health = Math.max(0.0F, Math.min(2.0F, value)); }
    /**
     * Derived from the entity id, so wards with different ids get different phases; id 10 gives
     * 7.7 mod 6.283, about 1.42.
     */
    public float getIdlePhase() { return (getId() * 0.77F) % ((float) (Math.PI * 2.0D)); }

    public void setCage(Vec3 center) {
        this.cageCenter = center;
        // Turns the ward to face the new center as well.
        updateAimYawTowards(center);
    }

    public Vec3 getCageCenter() { return cageCenter; }
    public void setCurrentTarget(UUID target) { this.entityData.set(DATA_TARGET, Optional.ofNullable(target)); }
    public UUID getCurrentTarget() { return this.entityData.get(DATA_TARGET).orElse(null); }
    public float getAimYaw() { return this.entityData.get(DATA_AIM_YAW); }

    public void updateAimYawTowards(Vec3 point) {
        double dx = point.x - this.getX();
        double dz = point.z - this.getZ();
        // A point almost straight above or below the ward has no usable horizontal direction, so
        // the old yaw is kept. atan2(-dx, dz) yields yaw where 0 faces +Z; a point toward +X gives
        // -90.
        if (dx * dx + dz * dz < 1.0E-8D) return;
        float yaw = (float) (Math.atan2(-dx, dz) * (180.0D / Math.PI));
        this.entityData.set(DATA_AIM_YAW, yaw);
        this.setYRot(yaw);
    }

    public int getAttackAnimationTicks() {
        return this.entityData.get(DATA_ATTACK_TICKS);
    }

    private void setAttackAnimationTicks(int ticks) {
        this.entityData.set(DATA_ATTACK_TICKS, Math.max(0, ticks));
    }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean canBeCollidedWith() { return false; }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;
        // Pre-decrement, so the check sees the already reduced lifetime.
        if (--lifetime <= 0 || health <= 0.0F) {
            this.discard();
            return;
        }

        if (attackCooldown > 0) attackCooldown--;
        // Holds the value from before this tick's decrement, and the launch check below uses that
        // value. After beginSpit sets 8, later ticks read 8, 7, 6, 5, 4, 3, so the launch happens
        // on the sixth tick.
        int attackTicks = getAttackAnimationTicks();
        if (attackTicks > 0) setAttackAnimationTicks(attackTicks - 1);

        if (!(this.level() instanceof ServerLevel server)) return;
        enforceBarrier(server);
        updateTrackedTarget(server);
        // The projectile leaves partway through the spit animation.
        if (attackTicks == 3) launchSpitAtCurrentTarget(server);
        // Cooldown (24) outlasts the animation (8), so spits start every 24 ticks while a target
        // exists; without one the retry still waits 24 ticks.
        if (attackCooldown == 0 && getAttackAnimationTicks() == 0) {
            beginSpit(server);
            attackCooldown = 24;
        }
    }

    // Pulls non-allied entities that strayed past the cage edge back onto it and damps their outward motion.
    private void enforceBarrier(ServerLevel level) {
        // Searches two blocks past the radius and the full build height plus 16 each way, so
        // anything near the edge at any height is caught.
        double search = BARRIER_RADIUS + 2.0D;
        double minY = level.getMinBuildHeight() - 16.0D;
        double maxY = level.getMaxBuildHeight() + 16.0D;
        AABB box = new AABB(cageCenter.x - search, minY, cageCenter.z - search,
                cageCenter.x + search, maxY, cageCenter.z + search);
        LivingEntity owner = getOwner(level);

        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && e != owner && !e.isSpectator() && (owner == null || !e.isAlliedTo(owner)))) {
            Vec3 radial = entity.position().subtract(cageCenter);
            double horizontal = Math.sqrt(radial.x * radial.x + radial.z * radial.z);
            // Entities inside the radius, or almost exactly on the center axis where no direction
            // exists, are left alone.
            if (horizontal <= BARRIER_RADIUS || horizontal < 1.0E-6D) continue;

            // Moves the entity back onto the edge along its own direction: at horizontal distance
            // 4.7, scale is 0.5 and it lands 2.35 from the center, with Y unchanged.
            double scale = BARRIER_RADIUS / horizontal;
            double nx = cageCenter.x + radial.x * scale;
            double nz = cageCenter.z + radial.z * scale;
            entity.teleportTo(nx, entity.getY(), nz);

            Vec3 velocity = entity.getDeltaMovement();
            // Dot product of horizontal velocity with the outward offset; only outward motion is
            // cut, to 5% horizontally. hurtMarked makes the game send the new velocity to clients.
            double outward = velocity.x * radial.x + velocity.z * radial.z;
            if (outward > 0.0D) {
                entity.setDeltaMovement(velocity.x * 0.05D, velocity.y, velocity.z * 0.05D);
                entity.hurtMarked = true;
            }
        }
    }

    private void updateTrackedTarget(ServerLevel level) {
        LivingEntity owner = getOwner(level);
        AABB box = new AABB(cageCenter.x - TARGET_RADIUS, cageCenter.y - TARGET_RADIUS, cageCenter.z - TARGET_RADIUS,
                cageCenter.x + TARGET_RADIUS, cageCenter.y + TARGET_RADIUS, cageCenter.z + TARGET_RADIUS);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && e != owner && !e.isSpectator() && e.isPickable() && !e.isInvulnerable() &&
                        (owner == null || !e.isAlliedTo(owner)));
        // Sorted by distance to the ward itself, not to the cage center, so the first candidate is
        // the one nearest the ward.
        targets.sort(Comparator.comparingDouble(this::distanceToSqr));

        LivingEntity target = resolveCurrentTarget(level);
        // The existing target is kept while it resolves and stays within TARGET_RADIUS of the cage
        // center horizontally, checked at its own Y. Otherwise the nearest candidate takes over.
        // When there is none, the stored UUID is left as it was.
        if (target == null || target.distanceToSqr(cageCenter.x, target.getY(), cageCenter.z) > TARGET_RADIUS * TARGET_RADIUS) {
            target = targets.isEmpty() ? null : targets.get(0);
            if (target != null) setCurrentTarget(target.getUUID());
        }

        if (target == null) return;
        // Aims at the middle of the target's height.
        updateAimYawTowards(target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D));
    }

    private void beginSpit(ServerLevel level) {
        LivingEntity target = resolveCurrentTarget(level);
        if (target == null) return;
        updateAimYawTowards(target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D));
        setAttackAnimationTicks(ATTACK_ANIMATION_TICKS);
    }

    private void launchSpitAtCurrentTarget(ServerLevel level) {
        LivingEntity owner = getOwner(level);
        LivingEntity target = resolveCurrentTarget(level);
        if (target == null || !target.isAlive()) return;

        updateAimYawTowards(target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D));
        float yawRad = (float) Math.toRadians(getAimYaw());
        Vec3 forward = new Vec3(-Mth.sin(yawRad), 0.0D, Mth.cos(yawRad));
        // Muzzle point: 0.18 ahead along the aim yaw and 1.28 above the ward's feet.
        Vec3 start = position().add(forward.scale(0.18D)).add(0.0D, 1.28D, 0.0D);
        Vec3 direction = target.getBoundingBox().getCenter().subtract(start);
        double distance = direction.length();
        // Stops before normalizing when the target center is almost at the muzzle.
        if (distance < 0.05D) return;

        direction = direction.scale(1.0D / distance);
        ShamanSpitEntity projectile = new ShamanSpitEntity(ModEntities.SHAMAN_SPIT.get(), level);
        projectile.setOwner(owner == null ? null : owner.getUUID());
        projectile.setTarget(target.getUUID());

        // Base 5, or 10 under the blessing effect; the shard effect on a shackled target triples
        // it, so both give 30.
        float damage = hasBlessing(owner) ? 10.0F : 5.0F;
        if (hasShard(owner) && ShadowShamanSkillHandler.isShackledTarget(target)) damage *= 3.0F;
        projectile.setDamage(damage);

        projectile.setPos(start.x, start.y, start.z);
        projectile.setSyncedMotion(direction.scale(ShamanSpitEntity.SPEED));
        // Yaw uses the same convention as updateAimYawTowards; pitch is negative when the
        // direction points upward.
        projectile.setYRot((float) (Math.atan2(-direction.x, direction.z) * (180.0D / Math.PI)));
        projectile.setXRot((float) (Math.atan2(-direction.y, Math.sqrt(direction.x * direction.x + direction.z * direction.z)) * (180.0D / Math.PI)));
        level.addFreshEntity(projectile);
    }

    private LivingEntity resolveCurrentTarget(ServerLevel level) {
        UUID targetUuid = getCurrentTarget();
        if (targetUuid == null) return null;
        Entity entity = level.getEntity(targetUuid);
        // Returns null for unknown UUIDs, non-living entities and dead or removed ones.
        return entity instanceof LivingEntity living && living.isAlive() && !living.isRemoved() ? living : null;
    }

    private boolean hasBlessing(LivingEntity owner) {
        return owner != null && owner.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get()));
    }

    private boolean hasShard(LivingEntity owner) {
        return owner != null && owner.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get()));
    }

    private LivingEntity getOwner(ServerLevel level) {
        if (ownerUuid == null) return null;
        Entity entity = level.getEntity(ownerUuid);
        // Also null when the owner is not loaded in this level.
        return entity instanceof LivingEntity living ? living : null;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.level().isClientSide()) return false;
        LivingEntity owner = this.level() instanceof ServerLevel server ? getOwner(server) : null;
        // Hits whose source entity is the owner are ignored. With no owner resolved, hits with no
        // source entity also compare equal to null and are ignored.
        if (source.getEntity() == owner) return false;
        setHealthValue(health - amount);
        if (health <= 0.0F) this.discard();
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys fall back to the field defaults; stored health is taken as read, without
        // the 0..2 clamp.
        lifetime = tag.contains("Lifetime") ? tag.getInt("Lifetime") : 900;
        health = tag.contains("Health") ? tag.getFloat("Health") : 2.0F;
        if (tag.hasUUID("Owner")) ownerUuid = tag.getUUID("Owner");
        if (tag.hasUUID("Target")) this.entityData.set(DATA_TARGET, Optional.of(tag.getUUID("Target")));
        if (tag.contains("AimYaw")) this.entityData.set(DATA_AIM_YAW, tag.getFloat("AimYaw"));
        if (tag.contains("AttackTicks")) this.entityData.set(DATA_ATTACK_TICKS, tag.getInt("AttackTicks"));
        // Only CageX is checked; CageY and CageZ are always written alongside it by
        // addAdditionalSaveData.
        if (tag.contains("CageX")) {
            cageCenter = new Vec3(tag.getDouble("CageX"), tag.getDouble("CageY"), tag.getDouble("CageZ"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Writes each key that readAdditionalSaveData reads; Owner and Target only when set.
        tag.putInt("Lifetime", lifetime);
        tag.putFloat("Health", health);
        if (ownerUuid != null) tag.putUUID("Owner", ownerUuid);
        UUID target = getCurrentTarget();
        if (target != null) tag.putUUID("Target", target);
        tag.putFloat("AimYaw", getAimYaw());
        tag.putInt("AttackTicks", getAttackAnimationTicks());
        tag.putDouble("CageX", cageCenter.x);
        tag.putDouble("CageY", cageCenter.y);
        tag.putDouble("CageZ", cageCenter.z);
    }
}
