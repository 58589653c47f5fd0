/*
 * Short-lived entity that either links two entities or marks a single target, and follows them on
 * the server. Each setter writes both a plain field and a synced data slot. The server's fields
 * drive ticking and saving, while the getters read the synced slots that reach clients. Each
 * server tick counts down the remaining life. The entity is discarded when its life expires or
 * when an endpoint it needs is missing or dead; otherwise it moves to the midpoint of both
 * endpoints or onto the lone target.
 */
package com.example.magicalcharacters.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ShamanLightningBeamEntity extends Entity {
    /**
     * Style ids are stored and synced as plain ints; setStyle accepts any int without checking it
     * against these four values.
     */
    public static final int STYLE_Z_DIRECT = 0;
    public static final int STYLE_Z_BOUNCE = 1;
    public static final int STYLE_C_LINK = 2;
        public static final int STYLE_C_GROUND = 3;

    /**
     * Synced slots mirror the private fields below so that clients, which return early from tick,
     * can still read endpoints, style and parameters through the getters.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_FIRST = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Optional<UUID>> DATA_SECOND = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Integer> DATA_STYLE = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.INT);
        private static final EntityDataAccessor<Boolean> DATA_TARGET_ONLY = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.BOOLEAN);
        private static final EntityDataAccessor<Integer> DATA_GROUND_INDEX = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.INT);
        private static final EntityDataAccessor<Long> DATA_SEED = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.LONG);
        private static final EntityDataAccessor<Float> DATA_EMISSION = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Server-side copies used by tick and save data; getFirstUuid and getSecondUuid fall back to
     * them only when the synced slot is empty.
     */
    private UUID firstUuid;
    private UUID secondUuid;
    /**
     * Remaining ticks; tick decrements before checking, so the default 3 gives two live ticks and
     * the entity is discarded on the third.
     */
    private int life = 3;
    private int style = STYLE_Z_DIRECT;
        private boolean targetOnly = false;
        private int groundIndex = 0;
        private long seed = 0L;
        /**
         * Starts at the same 0.18 as the synced default, so the field and the slot agree before
         * setEmission is ever called.
         */
        private float emission = 0.18F;

    public ShamanLightningBeamEntity(EntityType<? extends ShamanLightningBeamEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_FIRST, Optional.empty());
        builder.define(DATA_SECOND, Optional.empty());
        builder.define(DATA_STYLE, STYLE_Z_DIRECT);
                builder.define(DATA_TARGET_ONLY, false);
                builder.define(DATA_GROUND_INDEX, 0);
                builder.define(DATA_SEED, 0L);
                builder.define(DATA_EMISSION, 0.18F);
    }

    /**
     * Switches to two-endpoint mode and clears targetOnly; groundIndex and seed keep whatever
     * values they already had.
     */
    public void setEntityEndpoints(UUID firstUuid, UUID secondUuid) {
        this.firstUuid = firstUuid;
        this.secondUuid = secondUuid;
                this.targetOnly = false;
        this.entityData.set(DATA_FIRST, Optional.ofNullable(firstUuid));
        this.entityData.set(DATA_SECOND, Optional.ofNullable(secondUuid));
                this.entityData.set(DATA_TARGET_ONLY, false);
    }

        /**
         * Single-target mode clears the second endpoint, so tick only requires the target to be
         * alive. The current emission is pushed again so the synced slot matches the field whether
         * setEmission ran before or after this call.
         */
        public void setTargetOnly(UUID targetUuid, int groundIndex, long seed) {
                this.firstUuid = targetUuid;
                this.secondUuid = null;
                this.targetOnly = true;
                this.groundIndex = groundIndex;
                this.seed = seed;
                this.entityData.set(DATA_FIRST, Optional.ofNullable(targetUuid));
                this.entityData.set(DATA_SECOND, Optional.empty());
                this.entityData.set(DATA_TARGET_ONLY, true);
                this.entityData.set(DATA_GROUND_INDEX, groundIndex);
                this.entityData.set(DATA_SEED, seed);
                this.entityData.set(DATA_EMISSION, this.emission);
        }

        public void setLife(int life) {
        // Clamped to at least 1, so 0 or a negative value still leaves one server tick, on which
        // the entity is discarded.
        this.life = Math.max(1, life);
    }

        public void setEmission(double emission) {
                // Clamped to the range 0..1 before being stored and synced, so 1.4 becomes 1.0 and
                // -0.2 becomes 0.0.
                this.emission = (float) Math.max(0.0D, Math.min(1.0D, emission));
                this.entityData.set(DATA_EMISSION, this.emission);
        }

        public float getEmission() {
                return this.entityData.get(DATA_EMISSION);
        }

    public void setStyle(int style) {
        this.style = style;
        this.entityData.set(DATA_STYLE, style);
    }

    public UUID getFirstUuid() {
        Optional<UUID> synced = this.entityData.get(DATA_FIRST);
        return synced.orElse(firstUuid);
    }

    public UUID getSecondUuid() {
        Optional<UUID> synced = this.entityData.get(DATA_SECOND);
        return synced.orElse(secondUuid);
    }

        public boolean isTargetOnly() {
                return this.entityData.get(DATA_TARGET_ONLY);
        }

        public int getGroundIndex() {
                return this.entityData.get(DATA_GROUND_INDEX);
        }

        public long getSeed() {
                return this.entityData.get(DATA_SEED);
        }

    public int getStyle() {
        return this.entityData.get(DATA_STYLE);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box is grown by 32 blocks on every side, because the entity's own box sits
        // at one point while its endpoints may be far apart.
        return super.getBoundingBoxForCulling().inflate(32.0D);
    }

    @Override
    public void tick() {
        super.tick();
        // Lifetime, endpoint checks and repositioning run only on the server; clients receive the
        // results through synced data and the entity's position updates.
        if (this.level().isClientSide()) {
            return;
        }

        // Because of the pre-decrement, an entity with life 1 is removed on its first server tick
        // before it is ever repositioned.
        if (--this.life <= 0) {
            this.discard();
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Endpoints are looked up by UUID on every tick, so an entity that has left the level
        // resolves to null here.
        Entity first = this.firstUuid == null ? null : serverLevel.getEntity(this.firstUuid);
        Entity second = this.secondUuid == null ? null : serverLevel.getEntity(this.secondUuid);
                // A missing or dead first endpoint always ends the beam; the second endpoint only
                // matters in two-endpoint mode.
                if (first == null || !first.isAlive() || (!this.targetOnly && (second == null || !second.isAlive()))) {
            this.discard();
            return;
        }
                if (this.targetOnly) {
                        this.setPos(first.getX(), first.getY(), first.getZ());
                } else if (second != null) {
                        // Midpoint of both endpoints, for example first at x=0 and second at x=10
                        // puts the entity at x=5.
                        this.setPos((first.getX() + second.getX()) * 0.5, (first.getY() + second.getY()) * 0.5, (first.getZ() + second.getZ()) * 0.5);
                }
    }

    @Override
    public boolean shouldRender(double x, double y, double z) {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Absent UUID tags leave the existing fields untouched rather than nulling them.
        if (tag.hasUUID("First")) {
            this.firstUuid = tag.getUUID("First");
        }
        if (tag.hasUUID("Second")) {
            this.secondUuid = tag.getUUID("Second");
        }
        this.life = tag.contains("Life") ? tag.getInt("Life") : 3;
        this.style = tag.contains("Style") ? tag.getInt("Style") : STYLE_Z_DIRECT;
                // Missing TargetOnly, GroundIndex and Seed tags read as false, 0 and 0L, while
                // Life, Style and Emission fall back to explicit defaults.
                this.targetOnly = tag.getBoolean("TargetOnly");
                this.groundIndex = tag.getInt("GroundIndex");
                this.seed = tag.getLong("Seed");
                this.emission = tag.contains("Emission") ? tag.getFloat("Emission") : 0.18F;
        // The synced slots are refreshed from the loaded fields so clients see the restored state.
        this.entityData.set(DATA_FIRST, Optional.ofNullable(this.firstUuid));
        this.entityData.set(DATA_SECOND, Optional.ofNullable(this.secondUuid));
        this.entityData.set(DATA_STYLE, this.style);
                this.entityData.set(DATA_TARGET_ONLY, this.targetOnly);
                this.entityData.set(DATA_GROUND_INDEX, this.groundIndex);
                this.entityData.set(DATA_SEED, this.seed);
                this.entityData.set(DATA_EMISSION, this.emission);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.firstUuid != null) {
            tag.putUUID("First", this.firstUuid);
        }
        if (this.secondUuid != null) {
            tag.putUUID("Second", this.secondUuid);
        }
        tag.putInt("Life", this.life);
        tag.putInt("Style", this.style);
                tag.putBoolean("TargetOnly", this.targetOnly);
                tag.putInt("GroundIndex", this.groundIndex);
                tag.putLong("Seed", this.seed);
                tag.putFloat("Emission", this.emission);
    }
}
