// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/** Anything in a level: id, UUID, position, motion, rotation, box, tags, synced data. */
public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean onGround;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public float fallDistance;
    public int tickCount;
    private boolean noGravity;
    private boolean glowingTag;
    private boolean invulnerable;
    private int remainingFireTicks;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = makeBoundingBox();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    /** Called by SynchedEntityData.set when the value under key changes. */
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    /** One game tick; the level's tick loop calls it. Living entities move here (LivingEntity.tick), others move themselves. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        if (remainingFireTicks > 0) remainingFireTicks--;
        tickCount++;
    }

    public Level level() {
        return level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    /** A client's copy takes the id of the server's entity. */
    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // Position, box and motion

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    /** Moves at once, with no collision. */
    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** Places the entity with its rotation, as when it is first put into a level. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    /**
     * Moves by delta, Y then X then Z; each axis stops where the box meets a block and the motion
     * along a stopped axis is zeroed. Stopped going down means on the ground, which ends a fall
     * (causeFallDamage); moving down in the air adds to fallDistance.
     */
    public void move(MoverType type, Vec3 delta) {
        if (noPhysics) {
            setPos(x + delta.x, y + delta.y, z + delta.z);
            return;
        }
        double dy = clip(bb, 1, delta.y);
        AABB box = bb.move(0, dy, 0);
        // X always goes before Z here; the game moves along Z first when |z| exceeds |x|, and lets
        // living entities step up.
        double dx = clip(box, 0, delta.x);
        double dz = clip(box.move(dx, 0, 0), 2, delta.z);
        onGround = delta.y < 0 && dy != delta.y;
        setPos(x + dx, y + dy, z + dz);
        Vec3 v = deltaMovement;
        deltaMovement = new Vec3(dx != delta.x ? 0 : v.x, dy != delta.y ? 0 : v.y, dz != delta.z ? 0 : v.z);
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance);
            fallDistance = 0;
        } else if (dy < 0) {
            fallDistance -= (float) dy;
        }
    }

    /** A landing after falling distance blocks; only living entities are hurt by it. */
    protected void causeFallDamage(float distance) {
    }

    /** How far box can go along axis (0 x, 1 y, 2 z), at most d, before it touches a block. */
    private double clip(AABB box, int axis, double d) {
        if (d == 0) return 0;
        double[] offset = new double[3];
        offset[axis] = d;
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        for (VoxelShape shape : level.getBlockCollisions(this, box.expandTowards(new Vec3(offset[0], offset[1], offset[2])))) {
            AABB b = shape.bounds();
            double[] bLo = {b.minX, b.minY, b.minZ}, bHi = {b.maxX, b.maxY, b.maxZ};
            boolean across = true;
            for (int i = 0; i < 3; i++) if (i != axis && (bHi[i] <= lo[i] || bLo[i] >= hi[i])) across = false;
            if (!across) continue;
            if (d > 0 && bLo[axis] >= hi[axis] - 1.0E-7) d = Math.min(d, bLo[axis] - hi[axis]);
            else if (d < 0 && bHi[axis] <= lo[axis] + 1.0E-7) d = Math.max(d, bHi[axis] - lo[axis]);
        }
        return d;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** Adds to the motion, as a knockback does. */
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    /** The box from the position and the type's size (width around x/z, height up from y). */
    protected AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    /** Replaced by the next setPos. */
    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    // Rotation and view

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick + type.getEyeHeight(), zo + (z - zo) * partialTick);
    }

    /** Unit vector of the look: yaw 0 faces +Z, yaw 90 faces -X, pitch 90 faces down. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRotO + (xRot - xRotO) * partialTick);
        double yaw = Math.toRadians(yRotO + (yRot - yRotO) * partialTick);
        double horizontal = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    // State

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    /** The level drops removed entities from its list. */
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    /** Only a player in spectator mode is; the stand-in has no spectator mode. */
    public boolean isSpectator() {
        return false;
    }

    /** There are no teams here, so no entity is allied to another. */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean hasGlowingTag() {
        return glowingTag;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    /** Sprinting changes nothing here. */
    public void setSprinting(boolean sprinting) {
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    /** NeoForge's free-form per-entity data, saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // Rendering

    public boolean shouldRender(double camX, double camY, double camZ) {
        return shouldRenderAtSqrDistance(distanceToSqr(camX, camY, camZ));
    }

    /** Visible within 64 times the box's mean edge length. */
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        double size = ((bb.maxX - bb.minX) + (bb.maxY - bb.minY) + (bb.maxZ - bb.minZ)) / 3.0 * 64.0;
        return distanceSqr < size * size;
    }

    // Save and load

    /** Writes the entity's state (without its type id) into tag and returns it. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The game writes Pos, Motion and Rotation as lists and Tags as a list of strings, so
        // these keys differ.
        tag.putDouble("PosX", x);
        tag.putDouble("PosY", y);
        tag.putDouble("PosZ", z);
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putUUID("UUID", uuid);
        tag.putBoolean("NoGravity", noGravity);
        tag.putInt("Fire", remainingFireTicks);
        tag.putBoolean("Invulnerable", invulnerable);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag tagNames = new CompoundTag(); // the entity's tags, as keys
        for (String name : tags) tagNames.putBoolean(name, true);
        tag.put("Tags", tagNames);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads back what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        xo = x;
        yo = y;
        zo = z;
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("YRot"));
        setXRot(tag.getFloat("XRot"));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        remainingFireTicks = tag.getInt("Fire");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        tags.addAll(tag.getCompound("Tags").getAllKeys());
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED
    }
}
