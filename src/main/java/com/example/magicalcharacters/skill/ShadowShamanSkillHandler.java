/*
 * Runs four player skills on the server, along with the effects that outlast them: a chain
 * lightning strike (z), a hex that swaps a mob for a slow chicken and later rebuilds the mob from
 * saved NBT (x), a tether that pins both caster and target while pulsing damage (c), and a ring of
 * ward entities (v). Each skill entry point checks the shackle lock and the game-rule cooldown,
 * picks a target with a look-ray search, and records lasting state in three static concurrent
 * maps: hex states keyed by chicken UUID, shackles keyed by caster UUID, and hand stuns keyed by
 * mob UUID. The states only expire, re-freeze and restore when tick and tickAfterMovement are
 * called on the affected entities, and the damage and attack event hooks keep the hex health and
 * hand stuns in step. A NoAI value saved in each mob's persistent data lets overlapping holds hand
 * back the mob's own flag once, when the last hold ends.
 */
package com.example.magicalcharacters.skill;

import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.ShamanLightningBeamEntity;
import com.example.magicalcharacters.entity.ShamanWardEntity;
import com.example.magicalcharacters.network.CooldownNotifyPacket;
import com.example.magicalcharacters.particle.ModParticles;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Static-only holder; every map and tunable below is static, so one copy is shared by all levels
 * and players on the server.
 */
public final class ShadowShamanSkillHandler {
    /**
     * Cooldowns are in ticks at 20 per second: 14 s is 280, 13 s is 260, 16 s is 320 and 30 s is
     * 600.
     */
    private static final int Z_COOLDOWN_TICKS = 14 * 20;
    private static final int X_COOLDOWN_TICKS = 13 * 20;
    private static final int C_COOLDOWN_TICKS = 16 * 20;
    private static final int V_COOLDOWN_TICKS = 30 * 20;

    /**
     * Each tunable has a fixed default, a volatile default that setDefault can change, and a
     * volatile current value; volatile makes a write from one thread visible to readers on others
     * without locking.
     */
    private static final double DEFAULT_HEX_TIME = 3.0;
    private static volatile double defaultHexTime = DEFAULT_HEX_TIME;
    private static volatile double hexTime = DEFAULT_HEX_TIME;
    private static final int DEFAULT_MAX_ENEMY = 3;
    private static volatile int defaultMaxEnemy = DEFAULT_MAX_ENEMY;
    private static volatile int maxEnemy = DEFAULT_MAX_ENEMY;
    /**
     * Glow strength handed to every beam spawned by this class, kept within 0..1.
     */
    private static final double DEFAULT_EMISSION = 0.18;
    private static final int DEFAULT_C_LIGHTNING_COUNT = 2;
    private static volatile int defaultCLightningCount = DEFAULT_C_LIGHTNING_COUNT;
    private static volatile int cLightningCount = DEFAULT_C_LIGHTNING_COUNT;
    private static volatile double defaultEmission = DEFAULT_EMISSION;
    private static volatile double emission = DEFAULT_EMISSION;
    /**
     * Z_RANGE picks the first target, and Z_BOUNCE_RADIUS grows each previous target's box for the
     * next hop; the ether shock reuses both Z_BOUNCE_RADIUS and Z_DAMAGE.
     */
    private static final double Z_RANGE = 12.0;
    private static final double Z_BOUNCE_RADIUS = 6.0;
    private static final float Z_DAMAGE = 14.0f;
    private static final double HEX_RANGE = 18.0;
    /**
     * The horizontal speed is compared as a square against x*x + z*z, so a square root is only
     * taken when the cap applies.
     */
    private static final double CHICKEN_MAX_SPEED_PER_TICK = 0.075; // 1.5 blocks/s.
    /**
     * These keys go into the chicken's persistent data so a hex can be rebuilt when HEX_STATES has
     * no entry for it, such as after the server restarts and the static map starts empty.
     */
    private static final String HEX_MARKER = "magicalcharacters_hex_replacement";
    private static final String HEX_ORIGINAL_NBT = "OriginalEntityNBT";
    private static final String HEX_END_TICK = "HexEndTick";

    /**
     * 170 ticks is 8.5 s; with a pulse every 10 ticks starting on the cast tick, up to 17 pulses
     * of 2 damage land, 34 in total before multipliers.
     */
    private static final int SHACKLES_TICKS = 170;
    private static final int SHACKLES_PULSE_TICKS = 10;
    private static final float SHACKLES_PULSE_DAMAGE = 2.0f;
    /**
     * Range for choosing the shackle target only; once bound, the hold breaks at 14 blocks
     * instead.
     */
    private static final double SHACKLES_RANGE = 8.0;

    /**
     * Wards live 900 ticks (45 s); 10 of them spaced 36 degrees apart sit on a 2.5-block circle.
     */
    private static final int WARD_LIFETIME = 900;
    private static final double WARD_RADIUS = 2.5;
    private static final int WARD_COUNT = 10;

    /**
     * Persistent-data key holding the mob's NoAI value from before the first hold froze it; it is
     * present only while some hold may still own the flag.
     */
    private static final String TRANSIENT_NOAI_ORIGINAL_KEY = "magicalcharacters_transient_noai_original";
    /**
     * HEX_STATES is keyed by the chicken's UUID, not the mob's. SHACKLES holds one entry per
     * caster, so finding the shackles on a target means scanning the values. HAND_STUNS is keyed
     * by the stunned mob's UUID.
     */
    private static final Map<UUID, HexState> HEX_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, ShacklesState> SHACKLES = new ConcurrentHashMap<>();
    private static final Map<UUID, HandStunState> HAND_STUNS = new ConcurrentHashMap<>();

    private ShadowShamanSkillHandler() {
    }

    /**
     * Clamped to 0.1..60 s; only hexes cast afterwards use the new length, because each hex stores
     * its own end tick.
     */
    public static void setHexTime(double seconds) {
        hexTime = clampHexTime(seconds);
    }

    public static double getHexTime() {
        return hexTime;
    }

    /**
     * 设置默认妖术时间，并把当前值重置为该默认值。
     */
    public static void setDefaultHexTime(double seconds) {
        defaultHexTime = clampHexTime(seconds);
        hexTime = defaultHexTime;
    }

    public static double getDefaultHexTime() {
        return defaultHexTime;
    }

    /**
     * Converts seconds to ticks, rounded, with a floor of 1: 3.0 s gives 60 ticks, 0.1 s gives 2
     * and 60 s gives 1200.
     */
    public static int getHexDurationTicks() {
        return Math.max(1, (int) Math.round(hexTime * 20.0));
    }

    private static double clampHexTime(double seconds) {
        return Math.max(0.1, Math.min(60.0, seconds));
    }

    public static void setMaxEnemy(int count) {
        maxEnemy = clampMaxEnemy(count);
    }

    public static int getMaxEnemy() {
        return maxEnemy;
    }

    /**
     * 设置默认最大敌人数，并把当前值重置为该默认值。
     */
    public static void setDefaultMaxEnemy(int count) {
        defaultMaxEnemy = clampMaxEnemy(count);
        maxEnemy = defaultMaxEnemy;
    }

    public static int getDefaultMaxEnemy() {
        return defaultMaxEnemy;
    }

    private static int clampMaxEnemy(int count) {
        // Caps the chain and the ether shock at 1..64 targets.
        return Math.max(1, Math.min(64, count));
    }

    public static void setCLightningCount(int count) {
        cLightningCount = clampCLightningCount(count);
    }

    public static int getCLightningCount() {
        return cLightningCount;
    }

    /**
     * 设置 C 技能默认闪电条数，并把当前值重置为该默认值。
     */
    public static void setDefaultCLightningCount(int count) {
        defaultCLightningCount = clampCLightningCount(count);
        cLightningCount = defaultCLightningCount;
    }

    public static int getDefaultCLightningCount() {
        return defaultCLightningCount;
    }

    private static int clampCLightningCount(int count) {
        // Beams per shackled tick are limited to 1..16.
        return Math.max(1, Math.min(16, count));
    }

    public static void setEmission(double value) {
        emission = clampEmission(value);
    }

    public static double getEmission() {
        return emission;
    }

    /**
     * 设置默认闪电发光强度，并把当前值重置为该默认值。
     */
    public static void setDefaultEmission(double value) {
        defaultEmission = clampEmission(value);
        emission = defaultEmission;
    }

    public static double getDefaultEmission() {
        return defaultEmission;
    }

    private static double clampEmission(double value) {
        // The emission value is limited to the range 0..1.
        return Math.max(0.0, Math.min(1.0, value));
    }


    /**
     * Lets the cast through when the cooldown game rule is off or no ticks remain; otherwise it
     * sends the client the seconds left, rounded up, and blocks the cast. Example: 25 ticks left
     * is 1.25 s, which is sent as 2.
     */
    private static boolean cooldownAllowed(ServerPlayer player, long remaining, String skill) {
        if (!player.level().getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN)) {
            return true;
        }
        if (remaining <= 0L) {
            return true;
        }
        PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket(skill, (int) Math.ceil(remaining / 20.0)));
        return false;
    }

    private static boolean hasEffect(ServerPlayer player, MobEffect effect) {
        // Player.hasEffect takes a registry holder, so the raw effect is wrapped first.
        return player.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect));
    }

    /**
     * Chain lightning: hits the enemy under the crosshair within 12 blocks, then keeps hopping to
     * the nearest fresh enemy near the last one hit until maxEnemy targets are collected or none
     * is found.
     */
    public static void z(ServerPlayer player) {
        if (isShackled(player)) return;
        PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
        long now = player.level().getGameTime();

        // The remaining time is the cooldown minus the elapsed ticks: with skillZ at 1000 and now
        // at 1100, 280 - 100 = 180 ticks remain.
        long rem = Z_COOLDOWN_TICKS - (now - cd.skillZ);
        if (!cooldownAllowed(player, rem, "Z")) return;
        LivingEntity primary = findTarget(player, Z_RANGE);
        // The cooldown is only stamped after a primary target is found, so casting at nothing
        // costs nothing.
        if (primary == null) return;
        cd.skillZ = now;
        player.setData(ModAttachments.COOLDOWNS.get(), cd);

        ServerLevel level = player.serverLevel();
        List<LivingEntity> targets = new ArrayList<>();
        targets.add(primary);
        LivingEntity previous = primary;
        // With maxEnemy at 3, at most two hops follow the primary. Every search excludes the
        // entities already in the list, so no entity is struck twice in one cast.
        while (targets.size() < maxEnemy) {
            LivingEntity next = findBounceTarget(level, player, previous, targets);
            if (next == null) {
                break;
            }
            targets.add(next);
            previous = next;
        }

        for (int i = 0; i < targets.size(); i++) {
            LivingEntity target = targets.get(i);
            // Each target takes 14 magic damage. With the shard effect on the caster it also gets
            // Slowness II (amplifier 1) for 40 ticks.
            target.hurt(player.damageSources().magic(), Z_DAMAGE);
            if (hasEffect(player, ModEffects.AGHANIM_SHARD.get())) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false, true));
            // The first target's beam starts at the player. For a later target i, there is a
            // direct beam and a bounce beam from target i-1, plus a bounce beam from target i-1 on
            // to target i+1 when that exists, so with three targets the middle link is drawn from
            // both sides.
            spawnLightning(level, i == 0 ? player : targets.get(i - 1), target, 4, ShamanLightningBeamEntity.STYLE_Z_DIRECT);
            if (i > 0) {
                spawnLightning(level, targets.get(i - 1), target, 4, ShamanLightningBeamEntity.STYLE_Z_BOUNCE);
                if (i + 1 < targets.size()) {
                    spawnLightning(level, targets.get(i - 1), targets.get(i + 1), 4, ShamanLightningBeamEntity.STYLE_Z_BOUNCE);
                }
            }
        }
        level.playSound(null, primary.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.55f, 1.45f);
    }

    /**
     * Searches the previous target's bounding box grown by 6 blocks on each side, a box rather
     * than a sphere, and returns the candidate nearest the previous target by squared distance, or
     * null when none qualifies.
     */
    private static LivingEntity findBounceTarget(ServerLevel level, ServerPlayer player, LivingEntity previous, List<LivingEntity> alreadyHit) {
        AABB box = previous.getBoundingBox().inflate(Z_BOUNCE_RADIUS);
        return level.getEntitiesOfClass(LivingEntity.class, box, e ->
                e != player
                        && e != previous
                        && e.isAlive()
                        && e.isPickable()
                        && !e.isInvulnerable()
                        && !e.isAlliedTo(player)
                        && !alreadyHit.contains(e)
        ).stream().min(Comparator.comparingDouble(previous::distanceToSqr)).orElse(null);
    }

    /**
     * Skips the beam when either endpoint is missing or in another level. The beam follows both
     * entities by UUID and is placed at their midpoint: endpoints at x=0 and x=10 put it at x=5.
     */
    private static void spawnLightning(ServerLevel level, Entity start, Entity end, int life, int style) {
        if (start == null || end == null || start.level() != level || end.level() != level) return;
        ShamanLightningBeamEntity beam = new ShamanLightningBeamEntity(ModEntities.SHAMAN_LIGHTNING_BEAM.get(), level);
        beam.setEntityEndpoints(start.getUUID(), end.getUUID());
        beam.setLife(life);
        beam.setStyle(style);
        beam.setEmission(emission);
        beam.setPos((start.getX() + end.getX()) * 0.5, (start.getY() + end.getY()) * 0.5, (start.getZ() + end.getZ()) * 0.5);
        level.addFreshEntity(beam);
    }

    /**
     * Spawns count beams tied only to the target. Each gets its index and a seed stepped by 131,
     * so seedBase 1000 gives seeds 1000, 1131 and 1262. Nothing is spawned for a null or dead
     * target.
     */
    public static void spawnGroundLightning(ServerLevel level, LivingEntity target, int count, long seedBase) {
        if (target == null || !target.isAlive()) return;
        for (int i = 0; i < count; i++) {
            ShamanLightningBeamEntity beam = new ShamanLightningBeamEntity(ModEntities.SHAMAN_LIGHTNING_BEAM.get(), level);
            beam.setTargetOnly(target.getUUID(), i, seedBase + i * 131L);
            beam.setLife(4);
            beam.setStyle(ShamanLightningBeamEntity.STYLE_C_GROUND);
            beam.setEmission(emission);
            beam.setPos(target.getX(), target.getY(), target.getZ());
            level.addFreshEntity(beam);
        }
    }

    /**
     * Hex: turns the mob under the crosshair within 18 blocks into a chicken. The cooldown is
     * stamped only after the swap succeeds, so a miss, an already hexed target or a failed chicken
     * creation leaves it unspent.
     */
    public static void x(ServerPlayer player) {
        if (isShackled(player)) return;
        PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
        long now = player.level().getGameTime();

        long rem = X_COOLDOWN_TICKS - (now - cd.skillX);
        if (!cooldownAllowed(player, rem, "X")) return;
        Mob target = findHexTarget(player, HEX_RANGE);
        if (target == null || isHexed(target)) return;
        // The end tick is absolute game time: with the default 3 s and now at 500, the hex ends at
        // tick 560.
        HexState state = replaceMobWithChicken(player.serverLevel(), target, now + getHexDurationTicks());
        if (state == null) return;
        cd.skillX = now;
        player.setData(ModAttachments.COOLDOWNS.get(), cd);
        ServerLevel level = player.serverLevel();
        // Effects use the position saved in the state, because the mob has already been removed by
        // this point.
        level.sendParticles(ModParticles.VOODOO_SMOKE_CLOUD.get(), state.spawnPos.x, state.spawnPos.y + 0.65, state.spawnPos.z, 60, 0.5, 0.5, 0.5, 0.018);
        level.playSound(null, state.spawnBlockPos, SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    /**
     * Only a Mob qualifies, and chickens are excluded, so neither a hex chicken nor an ordinary
     * chicken can be hexed.
     */
    private static Mob findHexTarget(ServerPlayer player, double maxDistance) {
        LivingEntity found = findTarget(player, maxDistance);
        return found instanceof Mob mob && !(mob instanceof Chicken) ? mob : null;
    }

    /**
     * Snapshots the mob into NBT, removes it, and adds a chicken in its place that carries the
     * snapshot in its persistent data. The same state is stored in HEX_STATES under the chicken's
     * UUID. Returns null only when the chicken cannot be created, and in that case the mob has not
     * been removed yet.
     */
    private static HexState replaceMobWithChicken(ServerLevel level, Mob mob, long endTick) {
        CompoundTag original = new CompoundTag();
        mob.saveWithoutId(original);
        UUID originalUuid = mob.getUUID();
        // saveWithoutId leaves out the type key, so "id" is added by hand, letting
        // EntityType.create rebuild the right type later; the UUID and Health are written
        // explicitly as well.
        original.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString());
        original.putUUID("UUID", originalUuid);
        original.putFloat("Health", mob.getHealth());

        Vec3 pos = mob.position();
        Vec3 velocity = mob.getDeltaMovement();
        float yRot = mob.getYRot();
        float xRot = mob.getXRot();
        float yHead = mob.getYHeadRot();
        float yBody = mob.yBodyRot;
        boolean wasGlowing = mob.hasGlowingTag();
        UUID replacementUuid = UUID.randomUUID();

        // A mob held by a stun or shackles keeps its own NoAI value, not the hold's.
        HexState state = new HexState(originalUuid, replacementUuid, original.copy(), transientOriginalNoAi(mob, mob.isNoAi()), mob.isAggressive(),
                mob.getTarget() == null ? null : mob.getTarget().getUUID(), endTick, pos, mob.blockPosition(), false);

        // The chicken is created before the mob is removed, so a null result aborts with the mob
        // still in the world.
        Chicken chicken = EntityType.CHICKEN.create(level);
        if (chicken == null) return null;
        mob.remove(Entity.RemovalReason.DISCARDED);

        // The replacement chicken gets its own random UUID; the original UUID stays in the saved NBT.
        chicken.setUUID(replacementUuid);
        chicken.setPos(pos.x, pos.y, pos.z);
        chicken.setYRot(yRot);
        chicken.setXRot(xRot);
        chicken.yRotO = yRot;
        chicken.xRotO = xRot;
        chicken.setYHeadRot(yHead);
        chicken.yHeadRotO = yHead;
        chicken.yBodyRot = yBody;
        chicken.yBodyRotO = yBody;
        chicken.setDeltaMovement(velocity);

        // Max health is raised first, to the mob's max with a floor of 1, so that setHealth below
        // is not capped by a chicken's own small maximum. Example: a mob with 20 max and 13 health
        // becomes a chicken with 20 max and 13 health.
        AttributeInstance maxHealth = chicken.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(Math.max(1.0, mob.getMaxHealth()));
        }

        chicken.setHealth(Math.max(0.0f, mob.getHealth()));
        // The chicken starts with AI on and without aggression, whatever the mob had; the mob's
        // own values wait in the state until restoration.
        chicken.setNoAi(false);
        chicken.setAggressive(false);
        chicken.setGlowingTag(wasGlowing);
        // Persistence stops the chicken from despawning before the hex ends, which would lose the
        // saved mob.
        chicken.setPersistenceRequired();

        CompoundTag customNbt = chicken.getPersistentData();
        customNbt.putBoolean(HEX_MARKER, true);
        customNbt.put(HEX_ORIGINAL_NBT, original.copy());
        customNbt.putLong(HEX_END_TICK, endTick);

        // The state is registered before the chicken is added, so tick and damage hooks that see
        // the chicken can already find it.
        HEX_STATES.put(replacementUuid, state);
        level.addFreshEntity(chicken);
        return state;
    }

    /**
     * Rebuilds the in-memory state for a marked chicken that has no map entry. NoAI and Aggressive
     * come from the snapshot, and the old attack target is not restored. A snapshot without a UUID
     * falls back to the chicken's own UUID, an empty snapshot leaves the chicken unrecovered, and
     * a missing end tick reads as 0, so the hex ends on the next tick.
     */
    private static void recoverPersistedHex(Chicken chicken) {
        if (!chicken.getPersistentData().getBoolean(HEX_MARKER)) return;
        UUID id = chicken.getUUID();
        if (HEX_STATES.containsKey(id)) return;
        CompoundTag original = chicken.getPersistentData().getCompound(HEX_ORIGINAL_NBT);
        long endTick = chicken.getPersistentData().getLong(HEX_END_TICK);
        if (original.isEmpty()) return;
        UUID originalUuid = original.hasUUID("UUID") ? original.getUUID("UUID") : id;
        boolean noAi = original.getBoolean("NoAI");
        boolean aggressive = original.getBoolean("Aggressive");
        Vec3 pos = chicken.position();
        HEX_STATES.put(id, new HexState(originalUuid, id, original.copy(), noAi, aggressive, null, endTick, pos, chicken.blockPosition(), false));
    }

    /**
     * Acts only on chickens that have a hex state. A dead chicken or a reached end tick triggers
     * restoration; otherwise the horizontal speed is capped at 0.075 per tick. Example: motion
     * (0.3, y, 0.4) has a speed of 0.5 and a scale of 0.15, giving (0.045, y, 0.06).
     */
    private static void tickHex(Entity entity) {
        if (!(entity instanceof Chicken chicken)) return;
        recoverPersistedHex(chicken);
        HexState state = HEX_STATES.get(chicken.getUUID());
        if (state == null) return;
        long now = chicken.level().getGameTime();
        if (!chicken.isAlive() || now >= state.endTick) {
            restoreOriginalFromChicken((ServerLevel) chicken.level(), chicken, state);
        } else {
            Vec3 movement = chicken.getDeltaMovement();
            double horizontalSpeedSq = movement.x * movement.x + movement.z * movement.z;
            if (horizontalSpeedSq > CHICKEN_MAX_SPEED_PER_TICK * CHICKEN_MAX_SPEED_PER_TICK) {
                double scale = CHICKEN_MAX_SPEED_PER_TICK / Math.sqrt(horizontalSpeedSq);
                movement = new Vec3(movement.x * scale, movement.y, movement.z * scale);
            }
            // While shackled, cancel upward movement but keep falling.
            if (movement.y > 0.0 && isShackledTarget(chicken)) movement = new Vec3(movement.x, 0.0, movement.z);
            chicken.setDeltaMovement(movement);
            chicken.setSprinting(false);
        }
    }

    /**
     * Drops the map entry only if it still maps to this state, removes the chicken, then rebuilds
     * the mob from a copy of the snapshot at the chicken's current position, rotation and
     * velocity. If creation yields nothing or an entity that is not living, nothing is spawned and
     * the hex simply ends.
     */
    private static void restoreOriginalFromChicken(ServerLevel level, Chicken chicken, HexState state) {
        HEX_STATES.remove(state.replacementUuid, state);
        Vec3 pos = chicken.position();
        Vec3 velocity = chicken.getDeltaMovement();
        float yRot = chicken.getYRot();
        float xRot = chicken.getXRot();

        chicken.remove(Entity.RemovalReason.DISCARDED);
        Optional<Entity> restoredOpt = EntityType.create(state.originalNbt.copy(), level);
        if (restoredOpt.isEmpty() || !(restoredOpt.get() instanceof LivingEntity restored)) return;

        // The original UUID is set explicitly, so shackle states and other references that hold it
        // find the restored mob again.
        restored.setUUID(state.originalUuid);
        restored.setPos(pos.x, pos.y, pos.z);
        restored.setYRot(yRot);
        restored.setXRot(xRot);
        restored.setDeltaMovement(velocity);
        // A Mob gets back its pre-hex NoAI flag and aggression, and its old attack target if that
        // entity still exists in this level and is alive.
        if (restored instanceof Mob originalMob) {
            originalMob.setNoAi(state.originalNoAi);
            originalMob.setAggressive(state.originalAggressive);
            if (state.originalTargetUuid != null) {
                Entity target = level.getEntity(state.originalTargetUuid);
                if (target instanceof LivingEntity living && living.isAlive()) originalMob.setTarget(living);
            }
        }
        // If the hexed mob died while transformed, do not spawn the restored copy.
        if (state.dead || restored.getHealth() <= 0.0f) {
            restored.remove(Entity.RemovalReason.KILLED);
            return;
        }

        // If the chicken is still shackled, move the shackles to the restored mob and keep it isolated.
        ShacklesState shackles = findShacklesForTarget(state.replacementUuid);
        if (shackles != null) {
            shackles.targetId = state.originalUuid;
            if (restored instanceof Mob restoredMob) {
                // The snapshot's NoAI was just set from state.originalNoAi, so it is captured into
                // persistent data before being forced on; when the shackles end,
                // restoreTransientNoAiIfFree can then put the original back.
                captureTransientOriginalNoAi(restoredMob);
                restoredMob.setNoAi(true);
                restoredMob.setAggressive(false);
                restoredMob.setTarget(null);
                restoredMob.getNavigation().stop();
            }
        }
        // The chicken has already been removed, so the NBT snapshot's UUID is free again.
        level.addFreshEntity(restored);
    }

    /**
     * Shackles: binds the caster to the living entity under the crosshair within 8 blocks for 170
     * ticks. Any living target qualifies, players included, but only a Mob has its AI, target and
     * navigation frozen.
     */
    public static void c(ServerPlayer player) {
        PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
        long now = player.level().getGameTime();

        long rem = C_COOLDOWN_TICKS - (now - cd.skillC);
        if (!cooldownAllowed(player, rem, "C")) return;
        if (isShackled(player)) return;
        LivingEntity target = findTarget(player, SHACKLES_RANGE);
        if (target == null || target == player) return;
        Mob originalMobForNoAi = target instanceof Mob mob ? mob : null;
        boolean originalNoAi = originalMobForNoAi != null && originalMobForNoAi.isNoAi();
        boolean originalAggressive = originalMobForNoAi != null && originalMobForNoAi.isAggressive();
        UUID originalTargetUuid = originalMobForNoAi == null || originalMobForNoAi.getTarget() == null ? null : originalMobForNoAi.getTarget().getUUID();
        // For a hexed chicken, the values to restore come from the hex state rather than from the
        // chicken, whose flags were set by the hex.
        HexState activeHexForNoAi = HEX_STATES.get(target.getUUID());
        if (activeHexForNoAi != null) {
            originalNoAi = activeHexForNoAi.originalNoAi;
            originalAggressive = activeHexForNoAi.originalAggressive;
            originalTargetUuid = activeHexForNoAi.originalTargetUuid;
        }
        // Remember the original NoAI value, then isolate the target.
        if (originalMobForNoAi != null) {
            captureTransientOriginalNoAi(originalMobForNoAi);
            originalMobForNoAi.setNoAi(true);
            originalMobForNoAi.setTarget(null);
            originalMobForNoAi.setAggressive(false);
            originalMobForNoAi.getNavigation().stop();
        }

        cd.skillC = now;
        player.setData(ModAttachments.COOLDOWNS.get(), cd);
        boolean shard = hasEffect(player, ModEffects.AGHANIM_SHARD.get());
        // hexedAtStart only counts when the shard is also active; with both, each pulse deals 2 ×
        // 2 × 3 = 12.
        boolean hexedAtStart = isHexed(target);
        SHACKLES.put(player.getUUID(), new ShacklesState(
                target.getUUID(),
                now + SHACKLES_TICKS,
                shard,
                shard && hexedAtStart,
                stateAnchor(player),
                player.getYRot(),
                player.getXRot(),
                originalNoAi,
                originalAggressive,
                originalTargetUuid,
                now,
                player.getUUID()
        ));
        if (hasEffect(player, ModEffects.AGHANIM_BLESSING.get())) {
            // Blessing adds 10 ground beams at cast time, seeded from the tick and the entity id
            // so that different casts differ.
            spawnGroundLightning(player.serverLevel(), target, 10, now * 1009L + target.getId() * 31L);
        }
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.0f, 0.68f);
    }

    private static Vec3 stateAnchor(ServerPlayer player) {
        return player.position();
    }

    /**
     * Each tick, ends the hold on caster death or at the end tick. Otherwise it pins the caster at
     * the anchor with the cast-time view angles and zero motion, checks the target, freezes it,
     * and applies pulses, beams and the blessing extras.
     */
    private static void tickShackles(ServerPlayer caster) {
        ShacklesState state = SHACKLES.get(caster.getUUID());
        if (state == null) return;
        long now = caster.level().getGameTime();
        if (!caster.isAlive() || now >= state.endTick) {
            finishShackles(caster, state);
            return;
        }

        caster.teleportTo(state.anchor.x, state.anchor.y, state.anchor.z);
        caster.setYRot(state.anchorYaw);
        caster.setXRot(state.anchorPitch);
        caster.setDeltaMovement(Vec3.ZERO);
        // hurtMarked has the server send the zeroed motion to the client; the fall distance is
        // reset so the pinning never builds up fall damage.
        caster.hurtMarked = true;
        caster.hasImpulse = false;
        caster.fallDistance = 0.0f;
        // targetId may have been switched to a restored mob's UUID when a shackled hex ended, so
        // the lookup follows the hold from the chicken to the mob.
        Entity rawTarget = caster.serverLevel().getEntity(state.targetId);
        // The shackles break once the target is more than 14 blocks away.
        if (!(rawTarget instanceof LivingEntity target) || !target.isAlive() || caster.distanceToSqr(target) > 196.0) {
            finishShackles(caster, state);
            return;
        }
        // A Mob target is frozen again every tick, so anything that re-enabled its AI in between
        // is overridden.
        if (target instanceof Mob mob) {
            mob.setNoAi(true);
            mob.setTarget(null);
            mob.setAggressive(false);
            mob.getNavigation().stop();
        }
        target.setDeltaMovement(Vec3.ZERO);
        target.fallDistance = 0.0f;

        // The blessing's ether shock fires on game ticks divisible by 10. Because this uses
        // absolute time, the first one can land anywhere within the first 10 ticks of the hold.
        if (hasEffect(caster, ModEffects.AGHANIM_BLESSING.get()) && now % 10L == 0L) {
            castBlessingEtherShock(caster, target);
        }

        // nextPulseTick starts at the cast tick, so the first pulse lands on the first processed
        // tick. Stepping by += 10 keeps later pulses on the cast tick's phase: a cast at 1003
        // pulses at 1003, 1013, 1023 and so on.
        if (now >= state.nextPulseTick) {
            float pulseDamage = computePulseDamage(state);
            applyShacklesDamage(caster, target, pulseDamage);
            state.nextPulseTick += SHACKLES_PULSE_TICKS;
        }
        // The tether draws cLightningCount short-lived link beams on every tick.
        for (int i = 0; i < cLightningCount; i++) {
            spawnLightning(caster.serverLevel(), caster, target, 4, ShamanLightningBeamEntity.STYLE_C_LINK);
        }
        // With the blessing, 6 ground beams are added on every game tick divisible by 3.
        if (hasEffect(caster, ModEffects.AGHANIM_BLESSING.get()) && now % 3L == 0L) {
            spawnGroundLightning(caster.serverLevel(), target, 6, now * 733L + target.getId() * 97L);
        }
    }

    /**
     * Hits up to maxEnemy enemies nearest the shackled target, nearest first, for the same 14
     * damage as z, with a bounce beam of life 5 from the target to each one. The centre target and
     * the caster are left out; with maxEnemy 3 and five enemies nearby, only the closest three are
     * hit.
     */
    private static void castBlessingEtherShock(ServerPlayer caster, LivingEntity centerTarget) {
        ServerLevel level = caster.serverLevel();
        AABB box = centerTarget.getBoundingBox().inflate(Z_BOUNCE_RADIUS);
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, box, e ->
                e != centerTarget
                        && e != caster
                        && e.isAlive()
                        && e.isPickable()
                        && !e.isInvulnerable()
                        && !e.isAlliedTo(caster)
        );
        nearby.sort(Comparator.comparingDouble(centerTarget::distanceToSqr));
        int targetCount = Math.min(maxEnemy, nearby.size());
        for (int i = 0; i < targetCount; i++) {
            LivingEntity enemy = nearby.get(i);
            enemy.hurt(caster.damageSources().magic(), Z_DAMAGE);
            if (hasEffect(caster, ModEffects.AGHANIM_SHARD.get())) enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false, true));
            spawnLightning(level, centerTarget, enemy, 5, ShamanLightningBeamEntity.STYLE_Z_BOUNCE);
        }
    }

    /**
     * Any target other than a hex chicken takes ordinary magic damage from the caster.
     */
    private static void applyShacklesDamage(ServerPlayer caster, LivingEntity target, float amount) {
        HexState hex = HEX_STATES.get(target.getUUID());
        if (hex != null && target instanceof Chicken chicken) {
            // The target is the temporary hex chicken: lower its health directly and mirror it
            // into the saved original NBT. At zero the original is not respawned.
            float newHealth = Math.max(0.0f, chicken.getHealth() - amount);
            chicken.setHealth(newHealth);
            hex.originalNbt.putFloat("Health", newHealth);
            if (newHealth <= 0.0f) {
                hex.dead = true;
                chicken.remove(Entity.RemovalReason.KILLED);
            }
        } else {
            target.hurt(caster.damageSources().magic(), amount);
        }
    }

    /**
     * Base 2, doubled with the shard, then tripled if the target was hexed at the start: 2, 4 or
     * 12. Because hexedAtStart needs the shard, a value of 6 cannot occur.
     */
    private static float computePulseDamage(ShacklesState state) {
        float amount = SHACKLES_PULSE_DAMAGE;
        if (state.shard) amount *= 2.0f;
        if (state.hexedAtStart) amount *= 3.0f;
        return amount;
    }

    /**
     * Releases the hold. A hex chicken gets its AI switched on and keeps the hex state's saved
     * values for when the hex ends. Any other living Mob gets its aggression back, its NoAI flag
     * unless another hold still owns it, and its former target if that is alive.
     */
    private static void finishShackles(ServerPlayer caster, ShacklesState state) {
        // The entry is removed before the release, so restoreTransientNoAiIfFree no longer sees
        // these shackles through isShackledTarget and can restore the flag.
        SHACKLES.remove(caster.getUUID(), state);
        Entity raw = caster.serverLevel().getEntity(state.targetId);
        if (raw instanceof Mob mob && mob.isAlive()) {
            if (raw instanceof Chicken chicken && isHexed(chicken)) {
                restoreTransientNoAiIfFree(chicken);
                chicken.setNoAi(false);
                return;
            }

            mob.setAggressive(state.originalAggressive);
            restoreTransientNoAiIfFree(mob, state.originalNoAi);
            mob.setTarget(null);
            if (state.originalTargetUuid != null) {
                Entity target = caster.serverLevel().getEntity(state.originalTargetUuid);
                if (target instanceof LivingEntity living && living.isAlive()) mob.setTarget(living);
            }
        }
    }

    /**
     * True for the caster, because SHACKLES is keyed by caster UUID; use isShackledTarget for the
     * bound entity.
     */
    public static boolean isShackled(ServerPlayer player) {
        return SHACKLES.containsKey(player.getUUID());
    }

    public static boolean isShackledTarget(LivingEntity target) {
        return findShacklesForTarget(target.getUUID()) != null;
    }

    /**
     * Linear scan over every active hold, returning the first whose target matches, or null.
     */
    private static ShacklesState findShacklesForTarget(UUID targetId) {
        for (ShacklesState state : SHACKLES.values()) {
            if (state.targetId.equals(targetId)) return state;
        }
        return null;
    }

    /**
     * Both locks reduce to the caster's shackled state; isActionLocked is false for anything that
     * is not a server player.
     */
    public static boolean isAttackLocked(ServerPlayer player) {
        return isShackled(player);
    }

    public static boolean isActionLocked(Entity entity) {
        return entity instanceof ServerPlayer player && isShackled(player);
    }

    /**
     * Hand stun: a shadow shaman with the shard effect who strikes a living, non-allied Mob with
     * an empty main hand freezes it for 6 ticks. A repeat hit keeps the first hit's saved NoAI,
     * aggression and target, and moves the end to the later of old and new: an end of 106 hit
     * again at 103 becomes 109.
     */
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.hasData(ModAttachments.CHARACTER.get())) return;
        CharacterData data = player.getData(ModAttachments.CHARACTER.get());
        if (data.character != CharacterType.SHADOW_SHAMAN) return;
        if (!hasEffect(player, ModEffects.AGHANIM_SHARD.get())) return;
        if (!player.getMainHandItem().isEmpty()) return;
        if (!(event.getTarget() instanceof Mob mob) || !mob.isAlive() || mob.isAlliedTo(player)) return;
        long now = player.level().getGameTime();
        // Because captureTransientOriginalNoAi only writes when no value is stored, punching a mob
        // already frozen by shackles records its pre-shackle value rather than the forced true.
        boolean originalNoAi = captureTransientOriginalNoAi(mob);
        HandStunState existing = HAND_STUNS.get(mob.getUUID());
        if (existing == null) {
            HAND_STUNS.put(mob.getUUID(), new HandStunState(originalNoAi, mob.isAggressive(),
                    mob.getTarget() == null ? null : mob.getTarget().getUUID(), now + 6L));
        } else {
            HAND_STUNS.put(mob.getUUID(), new HandStunState(existing.originalNoAi(), existing.originalAggressive(),
                    existing.originalTargetUuid(), Math.max(existing.endTick(), now + 6L)));
        }
        mob.setNoAi(true);
        mob.setAggressive(false);
        mob.setTarget(null);
        mob.getNavigation().stop();
    }

    /**
     * While the stun is active, the mob is frozen again every tick. At the end tick the entry is
     * removed first so restoreTransientNoAiIfFree no longer counts this stun. Aggression and
     * target come back only when the mob is not also held by the other handler's stun or by
     * shackles.
     */
    private static void tickHandStun(LivingEntity entity) {
        if (!(entity instanceof Mob mob)) return;
        HandStunState state = HAND_STUNS.get(mob.getUUID());
        if (state == null) return;
        long now = mob.level().getGameTime();
        if (now >= state.endTick) {
            HAND_STUNS.remove(mob.getUUID(), state);
            restoreTransientNoAiIfFree(mob, state.originalNoAi);
            if (isHandStunnedBySpiritCrusher(mob) || isShackledTarget(mob)) return;
            mob.setAggressive(state.originalAggressive);
            if (state.originalTargetUuid != null) {
                Entity target = mob.level() instanceof ServerLevel level ? level.getEntity(state.originalTargetUuid) : null;
                if (target instanceof LivingEntity living && living.isAlive()) mob.setTarget(living);
            }
            return;
        }
        mob.setNoAi(true);
        mob.setAggressive(false);
        mob.setTarget(null);
        mob.getNavigation().stop();
    }

    /**
     * A second pass after movement that repeats the anchor pin for a shackled caster and the
     * horizontal speed cap for a hex chicken. Here shackles end only on time, and upward motion of
     * a shackled chicken is left alone; the distance checks, hex expiry and damage stay in tick.
     */
    public static void tickAfterMovement(LivingEntity entity) {
        if (entity.level().isClientSide() || entity.isDeadOrDying()) return;
        if (entity instanceof ServerPlayer player) {
            ShacklesState state = SHACKLES.get(player.getUUID());
            if (state != null) {
                long now = player.level().getGameTime();
                if (now >= state.endTick) {
                    finishShackles(player, state);
                } else {
                    Vec3 anchor = state.anchor;
                    player.teleportTo(anchor.x, anchor.y, anchor.z);
                    player.setYRot(state.anchorYaw);
                    player.setXRot(state.anchorPitch);
                    player.setDeltaMovement(Vec3.ZERO);
                    player.hurtMarked = true;
                    player.hasImpulse = false;
                    player.fallDistance = 0.0f;
                }
            }
        }
        if (!(entity instanceof Chicken chicken) || !isHexed(chicken)) return;
        Vec3 movement = chicken.getDeltaMovement();
        double horizontalSpeedSq = movement.x * movement.x + movement.z * movement.z;
        if (horizontalSpeedSq > CHICKEN_MAX_SPEED_PER_TICK * CHICKEN_MAX_SPEED_PER_TICK) {
            double scale = CHICKEN_MAX_SPEED_PER_TICK / Math.sqrt(horizontalSpeedSq);
            movement = new Vec3(movement.x * scale, movement.y, movement.z * scale);
        }
        chicken.setDeltaMovement(movement);
    }

    /**
     * Client-side calls are ignored, and each helper checks its own entity type, so this can be
     * called for any living entity.
     */
    public static void tick(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        tickHandStun(entity);
        tickHex(entity);
        if (entity instanceof ServerPlayer player) tickShackles(player);
    }

    /**
     * Wards: places 10 ward entities around a centre found by resolveWardCenter, each caged on
     * that centre and owned by the caster. The cooldown is stamped only after a centre is
     * resolved.
     */
    public static void v(ServerPlayer player) {
        if (isShackled(player)) return;
        PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
        long now = player.level().getGameTime();

        long rem = V_COOLDOWN_TICKS - (now - cd.skillV);
        if (!cooldownAllowed(player, rem, "V")) return;
        ServerLevel level = player.serverLevel();
        Vec3 center = resolveWardCenter(player);
        if (center == null) return;
        cd.skillV = now;
        player.setData(ModAttachments.COOLDOWNS.get(), cd);
        for (int i = 0; i < WARD_COUNT; i++) {
            // The wards are spread evenly: i=0 sits at (cx+2.5, cz), and i=1 at 36 degrees sits at
            // about (cx+2.02, cz+1.47); every ward is placed at the centre's height.
            double a = Math.PI * 2.0 * i / WARD_COUNT;
            double x = center.x + Math.cos(a) * WARD_RADIUS;
            double z = center.z + Math.sin(a) * WARD_RADIUS;
            ShamanWardEntity ward = new ShamanWardEntity(ModEntities.SHAMAN_WARD.get(), level);
            ward.setPos(x, center.y, z);
            ward.setOwner(player.getUUID());
            ward.setCage(center);
            ward.setLifetime(WARD_LIFETIME);
            level.addFreshEntity(ward);
        }
        level.sendParticles(ModParticles.VOODOO_SMOKE_CLOUD.get(), center.x, center.y + 0.1, center.z, 100, 1.25, 0.35, 1.25, 0.028);
        level.playSound(null, BlockPos.containing(center), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.15f, 0.52f);
    }

    /**
     * Uses the feet position of the targeted entity within 18 blocks. Otherwise it takes the first
     * block hit along the look ray, using outline shapes and ignoring fluids, and failing that the
     * point 18 blocks out, which may be in mid-air.
     */
    private static Vec3 resolveWardCenter(ServerPlayer player) {
        LivingEntity target = findTarget(player, HEX_RANGE);
        if (target != null) return new Vec3(target.getX(), target.getY(), target.getZ());
        Vec3 eye = player.getEyePosition(1.0f);
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(HEX_RANGE));
        ClipContext clip = new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player);
        BlockHitResult hit = player.serverLevel().clip(clip);
        if (hit.getType() == HitResult.Type.BLOCK) return hit.getLocation();
        return end;
    }


    /**
     * Stores the mob's NoAI only when nothing is stored yet, so the first of several overlapping
     * holds records the real original. Later holds, which see NoAI already forced on, leave it in
     * place. Returns the stored value.
     */
    public static boolean captureTransientOriginalNoAi(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        if (!data.contains(TRANSIENT_NOAI_ORIGINAL_KEY)) {
            data.putBoolean(TRANSIENT_NOAI_ORIGINAL_KEY, mob.isNoAi());
        }
        return data.getBoolean(TRANSIENT_NOAI_ORIGINAL_KEY);
    }

    /**
     * Reads the stored value without writing it, falling back when no hold has stored one.
     */
    private static boolean transientOriginalNoAi(Mob mob, boolean fallback) {
        CompoundTag data = mob.getPersistentData();
        return data.contains(TRANSIENT_NOAI_ORIGINAL_KEY) ? data.getBoolean(TRANSIENT_NOAI_ORIGINAL_KEY) : fallback;
    }

    /**
     * With nothing stored, the fallback is the current flag, so the call leaves NoAI unchanged.
     */
    public static void restoreTransientNoAiIfFree(Mob mob) {
        restoreTransientNoAiIfFree(mob, mob.isNoAi());
    }

    /**
     * Does nothing while any hold still owns the mob, whether this handler's hand stun, the other
     * handler's hand stun or shackles on it, so the last hold to end does the restoring. Otherwise
     * it restores the stored value and deletes the key, or applies the fallback when none was
     * saved.
     */
    public static void restoreTransientNoAiIfFree(Mob mob, boolean fallbackOriginalNoAi) {
        if (isHandStunned(mob) || isHandStunnedBySpiritCrusher(mob) || isShackledTarget(mob)) return;
        CompoundTag data = mob.getPersistentData();
        if (data.contains(TRANSIENT_NOAI_ORIGINAL_KEY)) {
            mob.setNoAi(data.getBoolean(TRANSIENT_NOAI_ORIGINAL_KEY));
            data.remove(TRANSIENT_NOAI_ORIGINAL_KEY);
        } else {
            mob.setNoAi(fallbackOriginalNoAi);
        }
    }

    /**
     * A null mob counts as not stunned.
     */
    public static boolean isHandStunned(Mob mob) {
        return mob != null && HAND_STUNS.containsKey(mob.getUUID());
    }

    private static boolean isHandStunnedBySpiritCrusher(Mob mob) {
        return mob != null && SpiritCrusherSkillHandler.isHandStunned(mob);
    }

    /**
     * The persisted marker also counts, so a chicken loaded from disk is treated as hexed before
     * recoverPersistedHex has rebuilt its state.
     */
    public static boolean isHexed(LivingEntity entity) {
        return HEX_STATES.containsKey(entity.getUUID())
                || entity instanceof Chicken chicken && chicken.getPersistentData().getBoolean(HEX_MARKER);
    }

    /**
     * Leaves the event's damage amount untouched and records the health the chicken is expected to
     * have afterwards. Example: a chicken at 13 health taking 5 writes 8 into the snapshot; taking
     * 20 writes 0 and marks the state dead.
     */
    public static void preventHexedReplacementDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Chicken chicken) || !isHexed(chicken)) return;
        HexState state = HEX_STATES.get(chicken.getUUID());
        if (state == null) return;

        // Mirror the incoming damage into the saved original health. At zero the hex is marked
        // dead so the original mob is not respawned when the hex ends.
        float predictedHealth = Math.max(0.0f, chicken.getHealth() - event.getAmount());
        state.originalNbt.putFloat("Health", predictedHealth);
        if (predictedHealth <= 0.0f) state.dead = true;
    }

    /**
     * Handled exactly like the replacement-damage hook, through delegation.
     */
    public static void preventHexedAttacks(LivingIncomingDamageEvent event) {
        preventHexedReplacementDamage(event);
    }

    /**
     * Gathers candidates in the player's box swept maxDistance along the look direction and grown
     * by 2. It keeps those whose eye point lies ahead within maxDistance and inside a tube around
     * the ray, and returns the one closest to the player's eye. It returns null when none passes.
     */
    private static LivingEntity findTarget(ServerPlayer player, double maxDistance) {
        ServerLevel level = player.serverLevel();
        Vec3 start = player.getEyePosition(1.0f);
        Vec3 look = player.getLookAngle().normalize();
        AABB box = player.getBoundingBox().expandTowards(look.scale(maxDistance)).inflate(2.0);
        LivingEntity best = null;
        double bestDistance = maxDistance * maxDistance;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, candidate ->
                candidate != player && candidate.isAlive() && candidate.isPickable() && !candidate.isInvulnerable() && !candidate.isAlliedTo(player))) {
            Vec3 to = e.getEyePosition(1.0f).subtract(start);
            double forward = to.dot(look);
            if (forward < 0.0 || forward > maxDistance) continue;
            Vec3 side = to.subtract(look.scale(forward));
            // The tube radius is half the target's width with a floor of 0.65. For a 0.6-wide mob,
            // 0.65² + 0.5 = 0.9225 allows about 0.96 blocks off the ray.
            double tolerance = Math.max(0.65, e.getBbWidth() * 0.5);
            if (side.lengthSqr() > tolerance * tolerance + 0.5) continue;
            double d = to.lengthSqr();
            // bestDistance starts at maxDistance squared, so a candidate whose straight-line eye
            // distance, sideways offset included, reaches the full range is skipped even though
            // its forward distance passed.
            if (d < bestDistance) {
                bestDistance = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * What to put back when a hand stun ends, plus its absolute end tick.
     */
    private record HandStunState(boolean originalNoAi, boolean originalAggressive, UUID originalTargetUuid, long endTick) {
    }

    /**
     * Hex bookkeeping: originalUuid is the mob's identity, restored on rebuild, and
     * replacementUuid is the chicken's map key. originalNbt is updated as the chicken takes
     * damage, and dead, once set, stops the rebuilt mob from being spawned.
     */
    private static final class HexState {
        private final UUID originalUuid;
        private final UUID replacementUuid;
        private final CompoundTag originalNbt;
        private final boolean originalNoAi;
        private final boolean originalAggressive;
        private final UUID originalTargetUuid;
        private final long endTick;
        private final Vec3 spawnPos;
        private final BlockPos spawnBlockPos;
        private boolean dead;

        private HexState(UUID originalUuid, UUID replacementUuid, CompoundTag originalNbt, boolean originalNoAi,
                         boolean originalAggressive, UUID originalTargetUuid, long endTick, Vec3 spawnPos,
                         BlockPos spawnBlockPos, boolean dead) {
            this.originalUuid = originalUuid;
            this.replacementUuid = replacementUuid;
            this.originalNbt = originalNbt;
            this.originalNoAi = originalNoAi;
            this.originalAggressive = originalAggressive;
            this.originalTargetUuid = originalTargetUuid;
            this.endTick = endTick;
            this.spawnPos = spawnPos;
            this.spawnBlockPos = spawnBlockPos;
            this.dead = dead;
        }
    }

    /**
     * Shackles bookkeeping for one caster: targetId can change when a shackled hex chicken turns
     * back into its mob, and nextPulseTick advances by 10 after each pulse. The anchor, yaw and
     * pitch are the caster's pose at cast time.
     */
    private static final class ShacklesState {
        private UUID targetId;
        private final long endTick;
        private final boolean shard;
        private final boolean hexedAtStart;
        private final Vec3 anchor;
        private final float anchorYaw;
        private final float anchorPitch;
        private final boolean originalNoAi;
        private final boolean originalAggressive;
        private final UUID originalTargetUuid;
        private long nextPulseTick;
        private final UUID casterUuid;

        private ShacklesState(UUID targetId, long endTick, boolean shard, boolean hexedAtStart, Vec3 anchor, float anchorYaw, float anchorPitch,
                               boolean originalNoAi, boolean originalAggressive, UUID originalTargetUuid, long startTick, UUID casterUuid) {
            this.targetId = targetId;
            this.endTick = endTick;
            this.shard = shard;
            this.hexedAtStart = hexedAtStart;
            this.anchor = anchor;
            this.anchorYaw = anchorYaw;
            this.anchorPitch = anchorPitch;
            this.originalNoAi = originalNoAi;
            this.originalAggressive = originalAggressive;
            this.originalTargetUuid = originalTargetUuid;
            this.nextPulseTick = startTick;
            this.casterUuid = casterUuid;
        }
    }
}
