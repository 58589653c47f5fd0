/*
 * Runs the server side of a three-sphere spell system. A sphere sequence maps to a spell name, and
 * cast checks the player's chosen spell, a ground block where one is required and a per-spell
 * cooldown before handing off to one routine per spell; each routine applies effects, spawns
 * visual entities and queues later steps through DelayedTaskManager. Timed crowd control lives in
 * static concurrent maps keyed by entity UUID: tornado lifts, blast pushes, EMP pulls and fields,
 * plus ice-wall and cold-snap bookkeeping. The public tick methods move, hold and release those
 * entities, so locks only advance while those methods are called. The first lock on an entity
 * records its original no-gravity and no-AI flags, later locks copy that record, and a lock
 * restores the flags only when no other lock remains. A tornado lift outranks the others: it
 * cancels blast and EMP locks, blocks new ones until it ends, cancels pending cold-snap steps and
 * strips ice-wall weakness.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.DelayedTaskManager;
import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.block.ModBlocks;
import com.example.magicalcharacters.character.MagicianData;
import com.example.magicalcharacters.character.SphereType;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.SpellVisualEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side spell behaviour. */
public final class SpellLogic {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private SpellLogic() {}

    private static final double SPELL_RADIUS = 12.0;

    /**
     * Length in blocks of the eye ray used to pick a ground block for the ground-targeted spells.
     */
    private static final double GROUND_TARGET_RANGE = 5.0;
    /**
     * Sun Strike looks much farther than other ground targets: 96 blocks from the eye.
     */
    private static final double SUNSTRIKE_TARGET_RANGE = 96.0;
    private static final double METEOR_SPEED = 1.15;
    /**
     * One shared cooldown length for every spell: 30 seconds at 20 ticks per second, so 600 ticks.
     */
    private static final int SPELL_COOLDOWN_TICKS = 30 * 20;
    /**
     * Tornado lift duration in seconds, before conversion to ticks by getTornadoLiftTicks.
     */
    private static final double DEFAULT_TORNADO_TIME = 2.6;
    /**
     * Runtime default that setDefaultTornadoTime replaces; changing it also resets tornadoTime.
     */
    private static volatile double defaultTornadoTime = DEFAULT_TORNADO_TIME;
    /**
     * Ticks over which a tornado victim climbs to its peak; also the lower bound on the whole lift
     * duration.
     */
    private static final int TORNADO_RISE_TICKS = 12;
    /**
     * Current tornado duration in seconds, read at cast time, so a change affects only tornadoes
     * cast afterwards.
     */
    private static volatile double tornadoTime = defaultTornadoTime;

    /**
     * EMP field duration in seconds; converted to ticks by getEmpLifeTicks.
     */
    private static final double DEFAULT_EMP_TIME = 4.0;
    private static volatile double defaultEmpTime = DEFAULT_EMP_TIME;
    /**
     * Current EMP duration, read at cast time; fields already running keep the end tick computed
     * when they were cast.
     */
    private static volatile double empTime = defaultEmpTime;
    /**
     * Life in ticks of the plain Deafening Blast visual entity.
     */
    private static final int BLAST_NORMAL_LIFE_TICKS = 18;
    /**
     * Life in ticks of the upgraded Deafening Blast visual entity.
     */
    private static final int BLAST_UPGRADED_LIFE_TICKS = 20;
    /**
     * Length of a blast lock in ticks: 40 ticks is 2 seconds, the value used by the short
     * applyBlastControl overload.
     */
    public static final int BLAST_NORMAL_CONTROL_TICKS = 40;
    /**
     * Upgraded blast lock length: 110 ticks, 5.5 seconds.
     */
    public static final int BLAST_UPGRADED_CONTROL_TICKS = 110;
    /**
     * Push speeds in blocks per tick: at 0.055 over a 40-tick lock the target is carried 2.2
     * blocks from its contact point.
     */
    public static final double BLAST_NORMAL_PUSH_SPEED = 0.055;
    public static final double BLAST_UPGRADED_PUSH_SPEED = 0.045;
    /**
     * Life in ticks of the lightning visual shown when an EMP goes off.
     */
    private static final int EMP_LIGHTNING_TICKS = 6;
    /**
     * Half-extents of the EMP box, so the area is a 24 by 24 by 24 cube centred on the cast point.
     */
    private static final double EMP_RADIUS_XZ = 12.0;
    private static final double EMP_RADIUS_Y = 12.0;
    /**
     * Largest horizontal step, in blocks per tick, that an EMP field drags a held entity toward
     * its centre.
     */
    private static final double EMP_PULL_SPEED = 0.12;

    /**
     * Meteor descent angle in degrees above the horizontal; launchMeteor turns it into a
     * horizontal speed with tan.
     */
    private static final double DEFAULT_METEOR_ANGLE = 55.0;
    private static volatile double defaultMeteorAngle = DEFAULT_METEOR_ANGLE;
    /**
     * Current meteor angle, read each time a meteor is launched.
     */
    private static volatile double meteorAngle = defaultMeteorAngle;

    /**
     * Sets the current EMP duration, clamped to 0.1 to 60 seconds, without touching the stored
     * default.
     */
    public static void setEmpTime(double value) {
        empTime = clampTime(value);
    }

    public static double getEmpTime() {
        return empTime;
    }

    /**
     * Replaces the default EMP duration and resets the current one to it, so any earlier
     * setEmpTime override is dropped.
     */
    public static void setDefaultEmpTime(double value) {
        defaultEmpTime = clampTime(value);
        empTime = defaultEmpTime;
    }

    public static double getDefaultEmpTime() {
        return defaultEmpTime;
    }

    /**
     * EMP life in ticks: the default 4.0 seconds gives round(80.0) = 80 ticks.
     */
    public static int getEmpLifeTicks() {
        return secondsToTicks(empTime);
    }

    /**
     * Sets the current tornado duration, clamped to 0.1 to 60 seconds.
     */
    public static void setTornadoTime(double value) {
        tornadoTime = clampTime(value);
    }

    public static double getTornadoTime() {
        return tornadoTime;
    }

    /**
     * Replaces the default tornado duration and resets the current one to it.
     */
    public static void setDefaultTornadoTime(double value) {
        defaultTornadoTime = clampTime(value);
        tornadoTime = defaultTornadoTime;
    }

    public static double getDefaultTornadoTime() {
        return defaultTornadoTime;
    }

    /**
     * Lift ticks are never shorter than the rise: the default 2.6 s gives 52 ticks, while the 0.1
     * s minimum gives 2 ticks, which is raised to 12 so a victim always reaches its peak.
     */
    public static int getTornadoLiftTicks() {
        return Math.max(TORNADO_RISE_TICKS, secondsToTicks(tornadoTime));
    }

    /**
     * Sets the current meteor angle, clamped to 1 to 89 degrees.
     */
    public static void setMeteorAngle(double value) {
        meteorAngle = clampMeteorAngle(value);
    }

    public static double getMeteorAngle() {
        return meteorAngle;
    }

    /**
     * Replaces the default meteor angle and resets the current one to it.
     */
    public static void setDefaultMeteorAngle(double value) {
        defaultMeteorAngle = clampMeteorAngle(value);
        meteorAngle = defaultMeteorAngle;
    }

    public static double getDefaultMeteorAngle() {
        return defaultMeteorAngle;
    }

    /**
     * Rounds to whole ticks with a floor of 1, so 0.1 s becomes 2 ticks and 0.02 s would still be
     * 1.
     */
    private static int secondsToTicks(double seconds) {
        return Math.max(1, (int) Math.round(seconds * 20.0));
    }

    /**
     * Keeps every configurable duration between 0.1 and 60 seconds; NaN and infinities are not
     * handled specially.
     */
    private static double clampTime(double seconds) {
        return Math.max(0.1, Math.min(60.0, seconds));
    }

    /**
     * The 1 to 89 degree range keeps tan away from 0, which would divide by zero in launchMeteor,
     * and from 90, where the horizontal speed collapses to zero.
     */
    private static double clampMeteorAngle(double degrees) {
        return Math.max(1.0, Math.min(89.0, degrees));
    }

    /**
     * Entity UUID to its active EMP pull. There is at most one per entity, and the first field to
     * grab an entity keeps it through putIfAbsent.
     */
    private static final Map<UUID, EmpControl> EMP_CONTROLS = new ConcurrentHashMap<>();
    /**
     * Owner UUID to that owner's live EMP field. Only Shard casts register one, and a newer cast
     * by the same owner replaces the entry.
     */
    private static final Map<UUID, EmpField> EMP_FIELDS = new ConcurrentHashMap<>();
    /**
     * Target UUID to a map of EMP owner UUID to the tick before which that owner's field may not
     * grab the target again; written when a tornado cancels a pull.
     */
    private static final Map<UUID, Map<UUID, Long>> EMP_TORNADO_SUPPRESS = new ConcurrentHashMap<>();
    /**
     * Height in blocks a tornado victim is raised above the tornado's own ground height.
     */
    private static final double TORNADO_RISE_HEIGHT = 13.0;
    private static final double TORNADO_RISE_SPEED = TORNADO_RISE_HEIGHT / TORNADO_RISE_TICKS;
    /**
     * Entity UUID to its active tornado lift; only one lift per entity at a time.
     */
    private static final Map<UUID, TornadoLift> TORNADO_VICTIMS = new ConcurrentHashMap<>();
    /**
     * Entity UUID to the tick its tornado lift ends. Blast and EMP refuse to lock the entity
     * before that tick and clear the entry once it has passed.
     */
    private static final Map<UUID, Long> TORNADO_CONTROL_SUPPRESS_UNTIL = new ConcurrentHashMap<>();
    /**
     * Entity UUID to its active blast push. While an entry exists, new blast locks on that entity
     * are ignored rather than refreshed.
     */
    private static final Map<UUID, BlastControl> BLAST_CONTROLS = new ConcurrentHashMap<>();
    /**
     * Entity UUID to the tick that ice-wall weakness was last extended to. A tornado uses the
     * entry to know that weakness came from a wall and can be removed.
     */
    private static final Map<UUID, Long> ICE_WALL_WEAKNESS_UNTIL = new ConcurrentHashMap<>();
    /**
     * Ice-wall block position to the UUID of the player who placed it; that player is not slowed
     * by their own wall. Entries are pruned lazily by isInsideIceWall.
     */
    private static final Map<BlockPos, UUID> ICE_WALL_OWNERS = new ConcurrentHashMap<>();
    /**
     * Per-target counter bumped by each Cold Snap and by each tornado lift. Scheduled Cold Snap
     * steps compare it with the value they captured, so any newer bump turns older steps into
     * no-ops.
     */
    private static final Map<UUID, Long> COLD_SNAP_GENERATIONS = new ConcurrentHashMap<>();
    /**
     * Set by a tornado on an entity in or recently hit by an ice wall. Ice-wall effects are
     * skipped for it until it is found outside the wall.
     */
    private static final Map<UUID, Boolean> TORNADO_ICE_SUPPRESS = new ConcurrentHashMap<>();

    /**
     * Order does not matter, only how many of each sphere there are: [WEX, QUAS, WEX] gives q=1,
     * w=2 and so tornado. The ten checks cover every split of three spheres among three kinds, so
     * "none" comes only from a null list or one whose size is not 3.
     */
    public static String identify(List<SphereType> seq) {
        if (seq == null || seq.size() != 3) return "none";
        int q = 0, w = 0, e = 0;
        for (SphereType s : seq) {
            switch (s) {
                case QUAS -> q++;
                case WEX -> w++;
                case EXORT -> e++;
            }
        }
        if (q == 3) return "cold_snap";
        if (q == 2 && w == 1) return "ghost_walk";
        if (q == 2 && e == 1) return "ice_wall";
        if (q == 1 && w == 2) return "tornado";
        if (w == 3) return "emp";
        if (w == 2 && e == 1) return "alacrity";
        if (e == 3) return "sun_strike";
        if (q == 1 && e == 2) return "refresher";
        if (w == 1 && e == 2) return "chaos_meteor";
        if (q == 1 && w == 1 && e == 1) return "deafening_blast";
        return "none";
    }

    /**
     * Passes no target block. The ground-targeted spells (emp, chaos_meteor, tornado) therefore
     * return early in the full overload and never cast through this entry point.
     */
    public static void cast(ServerPlayer player, Vec3 pos) {
        cast(player, pos, null);
    }

    /**
     * Gates run in order: magician attachment, a chosen spell, a solid ground block where needed,
     * then the cooldown. The cooldown is stamped before the spell routine runs, so it is spent
     * even if that routine finds no targets.
     */
    public static void cast(ServerPlayer player, Vec3 pos, BlockPos targetBlock) {
        if (!player.hasData(ModAttachments.MAGICIAN.get())) return;
        MagicianData data = player.getData(ModAttachments.MAGICIAN.get());
        String spell = data.spell;
        if (spell == null || spell.equals("none")) return;
        ServerLevel level = player.serverLevel();
        if (requiresGroundTarget(spell)) {
            // A ground-targeted spell without a resolved block is dropped before any cooldown is
            // read or written.
            if (targetBlock == null) return;
            BlockState targetState = level.getBlockState(targetBlock);
            // The target must have a collision shape, so air and non-colliding blocks such as
            // plants are rejected here.
            if (targetState.isAir() || targetState.getCollisionShape(level, targetBlock).isEmpty()) return;
        }

        // With the game rule off, cooldowns are neither checked nor recorded.
        var magicCooldownRule = level.getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN);
        if (magicCooldownRule) {
            var cd = player.getData(ModAttachments.COOLDOWNS.get());
            long now = level.getGameTime();
            // Refresher stores an absolute end tick, while every other spell stores its start
            // tick. For example, emp cast at tick 1000 and recast at 1300 leaves 600 - 300 = 300
            // ticks.
            long remaining = spell.equals("refresher")
                    ? Math.max(0L, cd.refresherUntil - now)
                    : Math.max(0L, SPELL_COOLDOWN_TICKS - (now - getSpellCooldownStart(cd, spell)));
            if (remaining > 0L) {
                // Remaining ticks round up to seconds: 300 ticks shows 15, and a single remaining
                // tick still shows 1.
                PacketDistributor.sendToPlayer(player,
                        new CooldownNotifyPacket(cooldownLabel(spell), (int) Math.ceil(remaining / 20.0)));
                return;
            }
            // Refresher's own cooldown is written inside refresher(), from the amount it restored,
            // so it is not stamped here.
            if (!spell.equals("refresher")) {
                setSpellCooldownStart(cd, spell, now);
                player.setData(ModAttachments.COOLDOWNS.get(), cd);
            }
        }

        // The spell name comes from the player's attachment; a name that matches no case does
        // nothing at this point.
        switch (spell) {
            case "cold_snap"     -> coldSnap(player, level, pos);
            case "ghost_walk"    -> ghostWalk(player, level);
            case "ice_wall"      -> iceWall(player, level, pos);
            case "tornado"       -> tornado(player, level, pos);
            case "emp"           -> emp(player, level, pos);
            case "alacrity"      -> alacrity(player, level);
            case "sun_strike"    -> sunStrike(player, level, pos);
            case "refresher"     -> refresher(player, level);
            case "chaos_meteor"  -> chaosMeteor(player, level, pos);
            case "deafening_blast"-> deafeningBlast(player, level, pos);
        }
    }

    /**
     * These three spells need a solid block under the crosshair before cast() will run them.
     */
    public static boolean requiresGroundTarget(String spell) {
        return "emp".equals(spell) || "chaos_meteor".equals(spell) || "tornado".equals(spell);
    }

    /**
     * Casts a short eye ray. On a hit the hit block is used; on a miss, the search scans down from
     * the ray's end point for solid ground. In both cases the block is then normalized, so a plant
     * or non-colliding block is swapped for the ground beneath it, and null means no valid ground
     * was found.
     */
    public static BlockPos resolveGroundTargetBlock(ServerPlayer player, boolean hasBlockTarget, BlockPos clicked) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(GROUND_TARGET_RANGE));

        // OUTLINE shapes let the ray stop on non-colliding blocks such as flowers, which
        // normalization then replaces with the block below.
        BlockHitResult hit = level.clip(new ClipContext(
                eye,
                end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player
        ));

        BlockPos target;
        if (hit.getType() == HitResult.Type.BLOCK) {
            target = hit.getBlockPos();
            if (hasBlockTarget && clicked != null && !target.equals(clicked)) {
                // The server's own ray hit is used even when it differs from the clicked block.
            }
        } else {
            // A miss keeps the point 5 blocks along the look and drops from there to the first
            // solid block within 32 blocks below.
            target = BlockPos.containing(end.x, end.y, end.z);
            target = findSurfaceBlock(level, target);
            if (target == null) return null;
        }

        return normalizeGroundTargetBlock(level, target);
    }

    /**
     * Either upgrade effect counts.
     */
    public static boolean hasAghanimUpgrade(ServerPlayer player) {
        Holder<MobEffect> shard = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get());
        Holder<MobEffect> blessing = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get());
        return hasEffect(player, shard) || hasEffect(player, blessing);
    }

    /**
     * Sun Strike targeting looks through canopy, bushes, short flowers, saplings and other
     * non-colliding vegetation, and lands on the first solid block that has open air above it.
     */
    public static BlockPos resolveSunStrikeTargetBlock(ServerPlayer player) {
        // Each pass re-casts the ray from just past the last pass-through block, so foliage and
        // small plants never stop the aim.
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(SUNSTRIKE_TARGET_RANGE));

        Vec3 rayStart = eye;
        // Capped at 48 re-casts, so dense foliage can at most exhaust the budget and return null.
        for (int i = 0; i < 48; i++) {
            BlockHitResult hit = level.clip(new ClipContext(
                    rayStart,
                    end,
                    ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.NONE,
                    player
            ));
            if (hit.getType() != HitResult.Type.BLOCK) {
                return null;
            }

            BlockPos hitPos = hit.getBlockPos();
            BlockState hitState = level.getBlockState(hitPos);
            // The first blocking hit becomes the candidate, which can still be rejected if it has
            // no open air above.
            if (!isSunStrikePassThrough(level, hitPos, hitState)) {
                return normalizeSunStrikeTargetBlock(level, hitPos);
            }

            // Nudges 0.03 blocks past the hit so the next clip does not hit the same block again.
            Vec3 next = hit.getLocation().add(look.scale(0.03));
            // Stops if the nudge made no progress toward the ray end, which keeps the loop from
            // stalling.
            if (next.distanceToSqr(end) >= rayStart.distanceToSqr(end)) return null;
            rayStart = next;
        }
        return null;
    }

    /**
     * Returns the top centre of the normalized block: block (10, 64, -3) gives (10.5, 65.0, -2.5).
     * Null means no valid ground.
     */
    public static Vec3 positionForGroundTarget(ServerLevel level, BlockPos block) {
        if (block == null) return null;
        BlockPos supported = normalizeGroundTargetBlock(level, block);
        return supported == null ? null : surfaceForBlock(supported);
    }

    /**
     * Air is rejected outright. Vegetation or any block without a collision shape is replaced by
     * the first solid block found scanning down from the block below; otherwise the block itself
     * is returned.
     */
    private static BlockPos normalizeGroundTargetBlock(ServerLevel level, BlockPos block) {
        if (block == null) return null;
        BlockState state = level.getBlockState(block);
        if (state.isAir()) return null;

        // Grass/flowers/saplings/bushes are "blocks" to Minecraft, but they are not valid ground
        // for spells. If the player clicks one, use the dirt/stone below instead.
        if (isTargetVegetation(state)) {
            return findSurfaceBlock(level, block.below());
        }

        if (state.getCollisionShape(level, block).isEmpty()) {
            return findSurfaceBlock(level, block.below());
        }

        return block;
    }

    /**
     * Pass-through blocks drop to the ground beneath. A solid hit must also see open air, through
     * pass-through blocks only, within 48 blocks above, or the result is null.
     */
    private static BlockPos normalizeSunStrikeTargetBlock(ServerLevel level, BlockPos block) {
        if (block == null) return null;
        BlockState state = level.getBlockState(block);
        if (state.isAir()) return null;
        if (isSunStrikePassThrough(level, block, state)) {
            return findSurfaceBlock(level, block.below());
        }

        // Solid blocks need open air above them (through pass-through blocks only):
        // Sun Strike should target an open point, not inside tunnels or under overhangs.
        if (state.getCollisionShape(level, block).isEmpty()) return null;
        // Scans upward: the first air above means open sky and accepts the block, while any block
        // that is neither air nor pass-through, like a roof, rejects it.
        BlockPos above = block.above();
        for (int i = 0; i < 48; i++) {
            BlockState aboveState = level.getBlockState(above);
            if (aboveState.isAir()) return block;
            if (!isSunStrikePassThrough(level, above, aboveState)) return null;
            above = above.above();
        }
        return null;
    }

    /**
     * Air, anything plant-like, and replaceable blocks with no collision all let the Sun Strike
     * ray continue.
     */
    private static boolean isSunStrikePassThrough(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.isAir()) return true;
        if (isPlantLike(state) || isTargetVegetation(state)) return true;
        return state.canBeReplaced() && state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Checks flower tags, then plant block classes, then registry path words. The grass test
     * accepts "short_grass" but rejects "grass_block" and names ending in "_grass_block", so solid
     * grass ground stays valid. Unlike isPlantLike, leaves are not counted here.
     */
    private static boolean isTargetVegetation(BlockState state) {
        Block block = state.getBlock();
        if (state.is(BlockTags.FLOWERS) || state.is(BlockTags.SMALL_FLOWERS) || state.is(BlockTags.TALL_FLOWERS)) return true;
        if (block instanceof BushBlock || block instanceof FlowerBlock || block instanceof DoublePlantBlock
                || block instanceof SaplingBlock || block instanceof VineBlock || block instanceof CropBlock) return true;
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath().toLowerCase(Locale.ROOT);
        boolean grassPlant = path.contains("grass") && !path.equals("grass_block") && !path.endsWith("_grass_block");
        return grassPlant || path.contains("flower") || path.contains("fern") || path.contains("foliage") || path.contains("plant");
    }

    /**
     * Public form of surfaceForBlock: the top centre of the block.
     */
    public static Vec3 surfaceForBlockPublic(BlockPos block) {
        return new Vec3(block.getX() + 0.5, block.getY() + 1.0, block.getZ() + 0.5);
    }

    /**
     * Same test as isTargetVegetation plus sapling and leaves tags and LeavesBlock, so ground
     * searches look through tree canopies.
     */
    private static boolean isPlantLike(BlockState state) {
        Block block = state.getBlock();
        if (state.is(BlockTags.FLOWERS) || state.is(BlockTags.SMALL_FLOWERS) || state.is(BlockTags.TALL_FLOWERS)
                || state.is(BlockTags.SAPLINGS) || state.is(BlockTags.LEAVES)) return true;
        if (block instanceof BushBlock || block instanceof FlowerBlock || block instanceof DoublePlantBlock
                || block instanceof SaplingBlock || block instanceof LeavesBlock || block instanceof VineBlock
                || block instanceof CropBlock) return true;
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath().toLowerCase(Locale.ROOT);
        boolean grassPlant = path.contains("grass") && !path.equals("grass_block") && !path.endsWith("_grass_block");
        return grassPlant || path.contains("flower") || path.contains("fern") || path.contains("foliage") || path.contains("plant");
    }

    /**
     * Scans down at most 32 blocks, starting no higher than the top buildable layer and stopping
     * at the bottom of the world. Light blocks, such as Sun Strike beams, and plant-like blocks
     * are skipped. The result is the first non-air block with a collision shape. For example,
     * short grass at y 70 over a grass block at y 69 yields y 69.
     */
    private static BlockPos findSurfaceBlock(ServerLevel level, BlockPos start) {
        int y = Math.min(start.getY(), level.getMaxBuildHeight() - 1);
        for (int i = 0; i < 32 && y >= level.getMinBuildHeight(); i++, y--) {
            BlockPos check = new BlockPos(start.getX(), y, start.getZ());
            BlockState state = level.getBlockState(check);
            if (state.is(Blocks.LIGHT) || isPlantLike(state)) continue;
            if (!state.isAir() && !state.getCollisionShape(level, check).isEmpty()) return check;
        }
        return null;
    }

    /**
     * For refresher this returns an end tick rather than a start, but cast() reads refresherUntil
     * directly, and an unknown name reads as 0.
     */
    private static long getSpellCooldownStart(PlayerCooldownData c, String spell) {
        return switch (spell) {
            case "cold_snap" -> c.coldSnap;
            case "ghost_walk" -> c.ghostWalk;
            case "ice_wall" -> c.iceWall;
            case "tornado" -> c.tornado;
            case "emp" -> c.emp;
            case "alacrity" -> c.alacrity;
            case "sun_strike" -> c.sunStrike;
            case "chaos_meteor" -> c.chaosMeteor;
            case "deafening_blast" -> c.deafeningBlast;
            case "refresher" -> c.refresherUntil;
            default -> 0L;
        };
    }

    /**
     * The refresher case turns the stamp into an end tick 600 ticks ahead; unknown names change
     * nothing.
     */
    private static void setSpellCooldownStart(PlayerCooldownData c, String spell, long now) {
        switch (spell) {
            case "cold_snap" -> c.coldSnap = now;
            case "ghost_walk" -> c.ghostWalk = now;
            case "ice_wall" -> c.iceWall = now;
            case "tornado" -> c.tornado = now;
            case "emp" -> c.emp = now;
            case "alacrity" -> c.alacrity = now;
            case "sun_strike" -> c.sunStrike = now;
            case "chaos_meteor" -> c.chaosMeteor = now;
            case "deafening_blast" -> c.deafeningBlast = now;
            case "refresher" -> c.refresherUntil = now + SPELL_COOLDOWN_TICKS;
        }
    }

    /**
     * One-letter keys sent in CooldownNotifyPacket so the client knows which cooldown the seconds
     * belong to.
     */
    private static String cooldownLabel(String spell) {
        return switch (spell) {
            case "cold_snap" -> "C";
            case "ghost_walk" -> "G";
            case "ice_wall" -> "I";
            case "tornado" -> "T";
            case "emp" -> "E";
            case "alacrity" -> "A";
            case "sun_strike" -> "S";
            case "chaos_meteor" -> "M";
            case "deafening_blast" -> "B";
            case "refresher" -> "R";
            default -> "?";
        };
    }

    private static boolean hasEffect(ServerPlayer player, Holder<MobEffect> effect) {
        return player.hasEffect(effect);
    }

    // ── Q+Q+Q: Cold Snap ──────────────────────────────────────────────────────
    // Stops enemies' motion for one second, then slows them heavily; the cycle
    // repeats four times. A new cast on the same target restarts the cycle.

    private static void coldSnap(ServerPlayer player, ServerLevel level, Vec3 pos) {
        // The box spans 4 by 5 by 4 blocks around the cast point, reaching 3 blocks above it and 2
        // below.
        AABB box = new AABB(pos.x - 2, pos.y - 2, pos.z - 2, pos.x + 2, pos.y + 3, pos.z + 2);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == player) continue;

            UUID targetId = e.getUUID();
            // merge returns the new counter value, which every task below captures. A later Cold
            // Snap or a tornado lift bumps the counter and silences all of them.
            long generation = COLD_SNAP_GENERATIONS.merge(targetId, 1L, Long::sum);
            // Four 60-tick cycles, 240 ticks in all. In each, ticks 0 to 19 zero the motion every
            // tick, tick 20 applies slowness until the next cycle, and tick 59 zeroes motion once
            // more.
            for (int cycle = 0; cycle < 4; cycle++) {
                int offset = cycle * 60;

                for (int tick = 0; tick < 20; tick++) {
                    int t = offset + tick;
                    DelayedTaskManager.schedule(t, () -> {
                        // Steps for a dead entity or an outdated generation do nothing.
                        if (!e.isAlive() || COLD_SNAP_GENERATIONS.getOrDefault(targetId, 0L) != generation) return;
                        e.setDeltaMovement(Vec3.ZERO);
                        // hurtMarked makes the server send the zeroed velocity to clients.
                        e.hurtMarked = true;
                    });
                }

                DelayedTaskManager.schedule(offset + 20, () -> {
                    if (!e.isAlive() || COLD_SNAP_GENERATIONS.getOrDefault(targetId, 0L) != generation) return;
                    // Amplifier 255 for 40 ticks lasts from offset + 20 exactly to the start of
                    // the next cycle at offset + 60.
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 255, false, false, false));
                });

                DelayedTaskManager.schedule(offset + 59, () -> {
                    if (!e.isAlive() || COLD_SNAP_GENERATIONS.getOrDefault(targetId, 0L) != generation) return;
                    e.setDeltaMovement(Vec3.ZERO);
                });
            }

            // The 6 damage is dealt once per cast, up front, not per cycle.
            e.hurt(level.damageSources().magic(), 6f);
        }

        level.sendParticles(ParticleTypes.SNOWFLAKE,
                pos.x, pos.y + 1, pos.z, 60, 2.0, 1.0, 2.0, 0.05);
    }

    // ── Q+Q+W: Ghost Walk ─────────────────────────────────────────────────────
    // Briefly hides the user and slows nearby enemies.

    private static void ghostWalk(ServerPlayer player, ServerLevel level) {
        // 300 ticks is 15 seconds of invisibility with its icon shown.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 300, 0, false, false, true));
        // Every living entity within 5 blocks of the caster's box, players included, gets slowness
        // III for 100 ticks.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(5.0))) {
            if (entity == player) continue;
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
        }
        // Cloud particles around player
        level.sendParticles(ParticleTypes.CLOUD,
                player.getX(), player.getY() + 1, player.getZ(),
                50, 1.5, 1.0, 1.5, 0.03);
    }

    // ── Q+Q+E: Ice Wall ───────────────────────────────────────────────────────
    // Creates a wall of ice blocks 9 blocks long at the target, across the
    // player's view, 1 block tall.

    private static void iceWall(ServerPlayer player, ServerLevel level, Vec3 pos) {
        // Only the horizontal look counts; looking straight up or down falls back to +X.
        Vec3 look = player.getLookAngle().multiply(1, 0, 1);
        if (look.lengthSqr() < 0.001) look = new Vec3(1, 0, 0);
        look = look.normalize();
        // side is the look turned a quarter turn: a look of (0, 0, 1) gives side (-1, 0, 0), so
        // the wall runs across the view.
        Vec3 side = new Vec3(-look.z, 0, look.x);

        // Nine columns at offsets -4 to 4 along side, centred on the target.
        for (int i = -4; i <= 4; i++) {
            double x = pos.x + side.x * i;
            double z = pos.z + side.z * i;
            // Unlike findSurfaceBlock, this scan has no 32-block limit and may run down to the
            // bottom of the world.
            int startY = Math.min(level.getMaxBuildHeight() - 1, (int) Math.floor(pos.y));
            BlockPos support = null;
            for (int y = startY; y >= level.getMinBuildHeight(); y--) {
                // BlockPos.containing floors x and z to whole block coordinates.
                BlockPos check = new BlockPos(BlockPos.containing(x, y, z).getX(), y, BlockPos.containing(x, y, z).getZ());
                BlockState state = level.getBlockState(check);
                if (state.is(Blocks.LIGHT) || isPlantLike(state)) continue;
                if (!state.isAir() && !state.getCollisionShape(level, check).isEmpty()) {
                    support = check;
                    break;
                }
            }
            if (support == null) continue;
            BlockPos wallPos = support.above();
            BlockState current = level.getBlockState(wallPos);
            // Any other block in the way is left alone and that column gets no ice. Existing ice
            // wall is overwritten, which also moves its ownership to this caster.
            if (!current.isAir() && !current.is(Blocks.LIGHT) && !isPlantLike(current)
                    && !current.is(ModBlocks.ICE_WALL.get())) continue;
            level.setBlock(wallPos, ModBlocks.ICE_WALL.get().defaultBlockState(), Block.UPDATE_ALL);
            // Ownership lets isInsideIceWall spare the caster from their own wall.
            ICE_WALL_OWNERS.put(wallPos.immutable(), player.getUUID());
        }
        level.sendParticles(ParticleTypes.SNOWFLAKE,
                pos.x, pos.y + 1, pos.z, 80, 4.0, 1.0, 1.0, 0.05);
    }

    private static boolean isRealityFieldDecor(BlockState state) {
        Block block = state.getBlock();
        if (state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS)) return true;
        if (block instanceof LeavesBlock || isGlassLike(block) || block instanceof VineBlock || block instanceof IronBarsBlock) return true;
        return block == Blocks.SHORT_GRASS || block == Blocks.TALL_GRASS || block == Blocks.FERN
                || block == Blocks.LARGE_FERN || block == Blocks.VINE || block == Blocks.WEEPING_VINES
                || block == Blocks.WEEPING_VINES_PLANT || block == Blocks.TWISTING_VINES || block == Blocks.TWISTING_VINES_PLANT
                || block == Blocks.CAVE_VINES || block == Blocks.CAVE_VINES_PLANT;
    }

    private static boolean isGlassLike(Block block) {
        String id = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return id.contains("glass");
    }

    /**
     * Tests every block cell the bounding box overlaps. The 1.0E-5 shrink keeps a box ending
     * exactly on a boundary, such as maxX 5.0, from counting cell 5. Returns true on the first
     * ice-wall cell not owned by this entity.
     */
    private static boolean isInsideIceWall(LivingEntity entity) {
        if (entity == null || entity.isRemoved()) return false;
        BlockPos min = new BlockPos((int) Math.floor(entity.getBoundingBox().minX),
                (int) Math.floor(entity.getBoundingBox().minY),
                (int) Math.floor(entity.getBoundingBox().minZ));
        BlockPos max = new BlockPos((int) Math.floor(entity.getBoundingBox().maxX - 1.0E-5),
                (int) Math.floor(entity.getBoundingBox().maxY - 1.0E-5),
                (int) Math.floor(entity.getBoundingBox().maxZ - 1.0E-5));

        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (entity.level().getBlockState(pos).is(ModBlocks.ICE_WALL.get())) {
                        UUID owner = ICE_WALL_OWNERS.get(pos);
                        if (!entity.getUUID().equals(owner)) return true;
                    } else {
                        // Owner entries for cells that are no longer ice wall are dropped here,
                        // pruning the map lazily.
                        ICE_WALL_OWNERS.remove(pos);
                    }
                }
            }
        }
        return false;
    }

    /**
     * While another lock holds the entity its gravity flag is already forced, so the original
     * recorded by that lock is reused, checking tornado, then blast, then EMP. Otherwise the live
     * flag is read.
     */
    private static boolean captureOriginalNoGravity(LivingEntity entity) {
        TornadoLift tornado = TORNADO_VICTIMS.get(entity.getUUID());
        if (tornado != null) return tornado.originalNoGravity;
        BlastControl blast = BLAST_CONTROLS.get(entity.getUUID());
        if (blast != null) return blast.originalNoGravity;
        EmpControl emp = EMP_CONTROLS.get(entity.getUUID());
        if (emp != null) return emp.originalNoGravity;
        return entity.isNoGravity();
    }

    /**
     * Same rule as for gravity. Entities that are not Mob have no AI flag and report false.
     */
    private static boolean captureOriginalNoAi(LivingEntity entity) {
        TornadoLift tornado = TORNADO_VICTIMS.get(entity.getUUID());
        if (tornado != null) return tornado.originalNoAi;
        BlastControl blast = BLAST_CONTROLS.get(entity.getUUID());
        if (blast != null) return blast.originalNoAi;
        EmpControl emp = EMP_CONTROLS.get(entity.getUUID());
        if (emp != null) return emp.originalNoAi;
        return entity instanceof Mob mob && mob.isNoAi();
    }

    /**
     * Release paths remove their own entry before calling this, so true means a different lock
     * still holds the entity and the flags must stay forced.
     */
    private static boolean hasOtherMovementControl(LivingEntity entity) {
        java.util.UUID id = entity.getUUID();
        return TORNADO_VICTIMS.containsKey(id)
                || BLAST_CONTROLS.containsKey(id)
                || EMP_CONTROLS.containsKey(id);
    }

    /**
     * Per-entity, per-tick work. A tornado drops blast and EMP locks, ice-wall effects are applied
     * or expired, then an active blast lock sets the entity's position.
     */
    public static void tickControlledEntity(Entity entity) {
        if (!(entity instanceof LivingEntity living) || entity.isRemoved()) return;

        // A lift outranks the other locks, so any blast or EMP lock that slipped on is removed on
        // every tick of the lift.
        if (TORNADO_VICTIMS.containsKey(living.getUUID())) {
            cancelBlastControlForTornado(living);
            cancelEmpPullForTornado(living);
        }

        // Ice-wall checks run only on the server; on the client inIce is always false.
        boolean inIce = !living.level().isClientSide() && isInsideIceWall(living);
        long now = living.level().getGameTime();
        boolean suppressIce = Boolean.TRUE.equals(TORNADO_ICE_SUPPRESS.get(living.getUUID()));
        // Tornado suppression ends the first tick the entity is seen outside ice.
        if (suppressIce && !inIce) {
            TORNADO_ICE_SUPPRESS.remove(living.getUUID());
            suppressIce = false;
        }

        if (inIce && !suppressIce) {
            // Slowness lasts only 3 ticks and is renewed each tick inside the wall, so it ends
            // just after leaving. Weakness runs 100 ticks and its end is recorded for a later
            // tornado to clear.
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 3, 4, false, false, true));
            living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0, false, false, true));
            ICE_WALL_WEAKNESS_UNTIL.put(living.getUUID(), now + 100L);
        } else {
            Long until = ICE_WALL_WEAKNESS_UNTIL.get(living.getUUID());
            if (until != null && now >= until) {
                // Two-argument remove leaves the entry alone if it was renewed in between.
                ICE_WALL_WEAKNESS_UNTIL.remove(living.getUUID(), until);
            }
        }

        BlastControl control = BLAST_CONTROLS.get(living.getUUID());
        if (control == null) return;
        // The lock ends on schedule or on death; releaseBlastControl restores flags and applies
        // weakness.
        if (now >= control.endTick || living.isDeadOrDying()) {
            releaseBlastControl(living.getUUID());
            return;
        }

        // Position is derived from elapsed time rather than accumulated. With speed 0.055 and 20
        // ticks elapsed, the entity sits 1.1 blocks from the contact point along the push
        // direction, at the contact height.
        long elapsed = Math.max(0, now - control.startTick);
        double pushed = elapsed * control.pushSpeed;
        Vec3 desired = control.contactPoint.add(control.pushDirection.scale(pushed));

        // Gravity and AI are forced off again every tick, so only the release path can restore
        // them.
        living.setNoGravity(true);
        if (living instanceof Mob mob) mob.setNoAi(true);
        living.setPos(desired.x, control.contactPoint.y, desired.z);
        living.setDeltaMovement(Vec3.ZERO);
        living.hurtMarked = true;
    }

    /**
     * Global per-tick pass. It first drops blast locks whose entity is gone, client-side, expired
     * or dying. Then, for each live EMP field, it enrols new targets in its box and drags each of
     * its held entities toward the centre.
     */
    public static void tickBlastControls() {
        // Iterates a snapshot because releaseBlastControl removes entries from the map.
        for (BlastControl control : List.copyOf(BLAST_CONTROLS.values())) {
            LivingEntity entity = control.entity;
            if (entity == null || entity.isRemoved() || entity.level().isClientSide()
                    || entity.level().getGameTime() >= control.endTick || entity.isDeadOrDying()) {
                releaseBlastControl(control.entityId);
            }
        }

        // Only Shard casts register fields, so without one this loop does nothing.
        for (EmpField field : List.copyOf(EMP_FIELDS.values())) {
            ServerLevel level = field.level;
            long now = level.getGameTime();
            if (now >= field.endTick) {
                // Two-argument remove keeps a newer field cast by the same owner. Every EMP lock
                // tagged with this owner is released, whichever field made it.
                EMP_FIELDS.remove(field.ownerUuid, field);
                for (EmpControl control : List.copyOf(EMP_CONTROLS.values())) {
                    if (field.ownerUuid.equals(control.ownerUuid)) releaseEmpControl(control.entityId);
                }
                continue;
            }

            Entity owner = level.getEntity(field.ownerUuid);
            AABB box = new AABB(field.center.x - EMP_RADIUS_XZ, field.center.y - EMP_RADIUS_Y, field.center.z - EMP_RADIUS_XZ,
                    field.center.x + EMP_RADIUS_XZ, field.center.y + EMP_RADIUS_Y, field.center.z + EMP_RADIUS_XZ);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box)) {
                if (target == owner || !target.isAlive()) continue;
                // Entities pulled out of this owner's field by a tornado stay free of it until the
                // old pull would have ended.
                if (isEmpSuppressedByTornado(target.getUUID(), field.ownerUuid, now)) continue;

                Long tornadoSuppressUntil = TORNADO_CONTROL_SUPPRESS_UNTIL.get(target.getUUID());
                if (tornadoSuppressUntil != null) {
                    // An entity in a tornado lift is skipped; the entry is cleared once its end
                    // tick passes.
                    if (now < tornadoSuppressUntil) continue;
                    TORNADO_CONTROL_SUPPRESS_UNTIL.remove(target.getUUID(), tornadoSuppressUntil);
                }

                // putIfAbsent leaves an entity already held by any field with its first control.
                // The control takes the field's end tick and the pre-lock flags.
                EMP_CONTROLS.putIfAbsent(target.getUUID(), new EmpControl(
                        target,
                        field.ownerUuid,
                        field.center,
                        field.endTick,
                        captureOriginalNoGravity(target),
                        captureOriginalNoAi(target)
                ));
            }

            for (EmpControl control : List.copyOf(EMP_CONTROLS.values())) {
                if (!field.ownerUuid.equals(control.ownerUuid)) continue;
                // Each control ends at its own field's end tick, or when its entity is gone.
                if (now >= control.endTick || control.entity == null || control.entity.isRemoved()) {
                    releaseEmpControl(control.entityId);
                    continue;
                }

                LivingEntity target = control.entity;
                Vec3 delta = field.center.subtract(target.position());
                Vec3 horizontal = new Vec3(delta.x, 0.0, delta.z);
                double distance = horizontal.length();
                if (distance > 0.0001) {
                    // Moves at most 0.12 blocks per tick. A target 5 blocks away moves 0.12, while
                    // one 0.05 away moves 0.05 and lands exactly on the centre.
                    double step = Math.min(EMP_PULL_SPEED, distance);
                    horizontal = horizontal.scale(step / distance);
                    target.setPos(target.getX() + horizontal.x, target.getY(), target.getZ() + horizontal.z);
                }

                // Height is never changed, so held entities hover at whatever height they were
                // caught.
                target.setNoGravity(true);
                if (target instanceof Mob mob) mob.setNoAi(true);
                target.setDeltaMovement(Vec3.ZERO);
                target.hurtMarked = true;
            }
        }
    }

    public static void applyBlastControl(LivingEntity target, UUID ownerUuid, Vec3 pushVelocity) {
        // Short form: locks from the target's current position for the normal 40 ticks.
        applyBlastControl(target, ownerUuid, target == null ? Vec3.ZERO : target.position(), pushVelocity, BLAST_NORMAL_CONTROL_TICKS);
    }

    public static void applyBlastControl(LivingEntity target, UUID ownerUuid, Vec3 contactPoint, Vec3 pushVelocity, int durationTicks) {
        // Returns without effect while the target is inside a tornado lift's window; once the
        // window has passed its entry is cleared.
        if (target == null || target.isRemoved()) return;
        long now = target.level().getGameTime();
        Long suppressUntil = TORNADO_CONTROL_SUPPRESS_UNTIL.get(target.getUUID());
        if (suppressUntil != null) {
            if (now < suppressUntil) return;
            TORNADO_CONTROL_SUPPRESS_UNTIL.remove(target.getUUID(), suppressUntil);
        }
        // computeIfAbsent keeps an existing lock unchanged, so a second blast neither restarts nor
        // lengthens it.
        BLAST_CONTROLS.computeIfAbsent(target.getUUID(), id -> {
            Vec3 direction = new Vec3(pushVelocity.x, 0.0, pushVelocity.z);
            // Only horizontal velocity is used. For example (0.3, 0.1, 0.4) gives direction (0.6,
            // 0, 0.8) at speed 0.5, while a near-zero push falls back to +X.
            if (direction.lengthSqr() < 1.0e-6) direction = new Vec3(1.0, 0.0, 0.0);
            else direction = direction.normalize();
            double speed = Math.max(0.0, pushVelocity.horizontalDistance());
            return new BlastControl(
                    target,
                    ownerUuid,
                    now,
                    now + durationTicks,
                    contactPoint,
                    direction,
                    speed,
                    captureOriginalNoGravity(target),
                    captureOriginalNoAi(target)
            );
        });
    }

    /**
     * Called by a tornado. It drops the blast lock without the weakness that releaseBlastControl
     * applies, and restores flags only if nothing else holds the entity.
     */
    private static void cancelBlastControlForTornado(LivingEntity target) {
        if (target == null) return;
        BlastControl control = BLAST_CONTROLS.remove(target.getUUID());
        if (control == null) return;
        if (!hasOtherMovementControl(target)) {
            target.setNoGravity(control.originalNoGravity);
            if (target instanceof Mob mob) mob.setNoAi(control.originalNoAi);
        }
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
    }

    /**
     * Expired suppression entries are removed when read, and the outer entry goes once it is
     * empty. With until 500 and now 500 the entry is cleared and false returned.
     */
    private static boolean isEmpSuppressedByTornado(UUID targetUuid, UUID ownerUuid, long now) {
        Map<UUID, Long> owners = EMP_TORNADO_SUPPRESS.get(targetUuid);
        if (owners == null) return false;
        Long until = owners.get(ownerUuid);
        if (until == null) return false;
        if (now >= until) {
            owners.remove(ownerUuid, until);
            if (owners.isEmpty()) EMP_TORNADO_SUPPRESS.remove(targetUuid, owners);
            return false;
        }
        return true;
    }

    /**
     * Called by a tornado. It drops the EMP pull and bars that same owner's field from regrabbing
     * the entity until the pull's original end tick; other owners' fields are not barred.
     */
    private static void cancelEmpPullForTornado(LivingEntity target) {
        if (target == null) return;
        EmpControl control = EMP_CONTROLS.remove(target.getUUID());
        if (control == null) return;
        EMP_TORNADO_SUPPRESS.computeIfAbsent(target.getUUID(), id -> new ConcurrentHashMap<>())
                .put(control.ownerUuid, control.endTick);
        if (!hasOtherMovementControl(target)) {
            target.setNoGravity(control.originalNoGravity);
            if (target instanceof Mob mob) mob.setNoAi(control.originalNoAi);
        }
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
    }

    private static void clearTornadoConflictingEffects(LivingEntity target, long gameTime) {
        if (target == null) return;
        // Bumping the generation silences every pending Cold Snap step for this target.
        COLD_SNAP_GENERATIONS.merge(target.getUUID(), 1L, Long::sum);

        MobEffectInstance slow = target.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // Only slowness of amplifier 4 or more goes, which covers Cold Snap (255) and the ice wall
        // (4). Ghost Walk (2) and EMP (1) slowness stays.
        if (slow != null && slow.getAmplifier() >= 4) {
            target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }

        // A recorded ice-wall weakness removes the whole weakness effect and suppresses further
        // ice effects until the entity leaves ice.
        if (ICE_WALL_WEAKNESS_UNTIL.remove(target.getUUID()) != null) {
            target.removeEffect(MobEffects.WEAKNESS);
            TORNADO_ICE_SUPPRESS.put(target.getUUID(), Boolean.TRUE);
        }

        // An entity still standing in ice is suppressed too, even without a recorded weakness.
        if (isInsideIceWall(target)) {
            TORNADO_ICE_SUPPRESS.put(target.getUUID(), Boolean.TRUE);
        }

        cancelBlastControlForTornado(target);
        cancelEmpPullForTornado(target);

        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
    }

    /**
     * Normal end of a blast lock. Flags are restored only if nothing else holds the entity, and
     * the entity then gets 300 ticks of visible weakness. A removed entity is just dropped from
     * the map.
     */
    private static void releaseBlastControl(UUID entityId) {
        BlastControl control = BLAST_CONTROLS.remove(entityId);
        if (control == null) return;
        LivingEntity entity = control.entity;
        if (entity == null || entity.isRemoved()) return;

        if (!hasOtherMovementControl(entity)) {
            entity.setNoGravity(control.originalNoGravity);
            if (entity instanceof Mob mob) mob.setNoAi(control.originalNoAi);
        }
        entity.setDeltaMovement(Vec3.ZERO);
        entity.hurtMarked = true;
        entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 0, false, true, true));
    }

    public static boolean isBlastLocked(Entity entity) {
        return entity != null && BLAST_CONTROLS.containsKey(entity.getUUID());
    }

    /**
     * One entity held by one owner's EMP field, with the field's centre and end tick and the flags
     * to restore on release.
     */
    private static final class EmpControl {
        final UUID entityId;
        final LivingEntity entity;
        final UUID ownerUuid;
        final Vec3 center;
        final long endTick;
        final boolean originalNoGravity;
        final boolean originalNoAi;

        EmpControl(LivingEntity entity, UUID ownerUuid, Vec3 center, long endTick, boolean originalNoGravity, boolean originalNoAi) {
            this.entityId = entity.getUUID();
            this.entity = entity;
            this.ownerUuid = ownerUuid;
            this.center = center;
            this.endTick = endTick;
            this.originalNoGravity = originalNoGravity;
            this.originalNoAi = originalNoAi;
        }
    }

    /**
     * A Shard EMP kept alive by tickBlastControls until endTick; keyed by owner, so there is one
     * per player.
     */
    private static final class EmpField {
        final UUID ownerUuid;
        final ServerLevel level;
        final Vec3 center;
        final long endTick;

        EmpField(UUID ownerUuid, ServerLevel level, Vec3 center, long endTick) {
            this.ownerUuid = ownerUuid;
            this.level = level;
            this.center = center;
            this.endTick = endTick;
        }
    }

    /**
     * One active blast push. Position follows from contactPoint + pushDirection * pushSpeed * (now
     * - startTick), and the original flags are kept for release.
     */
    private static final class BlastControl {
        final UUID entityId;
        final LivingEntity entity;
        final UUID ownerUuid;
        final long startTick;
        final long endTick;
        final Vec3 contactPoint;
        final Vec3 pushDirection;
        final double pushSpeed;
        final boolean originalNoGravity;
        final boolean originalNoAi;

        BlastControl(LivingEntity entity, UUID ownerUuid, long startTick, long endTick, Vec3 contactPoint,
                     Vec3 pushDirection, double pushSpeed, boolean originalNoGravity, boolean originalNoAi) {
            this.entityId = entity.getUUID();
            this.entity = entity;
            this.ownerUuid = ownerUuid;
            this.startTick = startTick;
            this.endTick = endTick;
            this.contactPoint = contactPoint;
            this.pushDirection = pushDirection;
            this.pushSpeed = pushSpeed;
            this.originalNoGravity = originalNoGravity;
            this.originalNoAi = originalNoAi;
        }
    }

    // ── Q+W+W: Tornado ────────────────────────────────────────────────────────
    // Travels along the player's horizontal look direction at 1/3 block per tick,
    // lifting every enemy it passes.
    private static void tornado(ServerPlayer player, ServerLevel level, Vec3 pos) {
        // Only the horizontal look is used; a vertical look falls back to +Z.
        Vec3 look = player.getLookAngle().multiply(1, 0, 1);
        if (look.lengthSqr() < 0.001) look = new Vec3(0, 0, 1);
        look = look.normalize();

        // One third of a block per tick, so by the last scan at tick 44 the tornado is about 14.7
        // blocks from its start.
        double speed = 1.0 / 3.0;
        Vec3 dir = look;
        Vec3 velocity = dir.scale(speed);
        // surfaceForPosition copies the position, so the tornado starts at the ground point passed
        // in.
        Vec3 start = surfaceForPosition(pos);
        // The visual lives as long as one lift, and moves at the same velocity as the damage boxes
        // below.
        spawnVisual(level, SpellVisualEntity.TORNADO, start, 1.0F, getTornadoLiftTicks(), velocity, true);

        // Twenty-three scans on even ticks 0 to 44, each using a box 8 wide and 11 tall at where
        // the tornado is on that tick.
        for (int t = 0; t < 45; t += 2) {
            final int tick = t;
            DelayedTaskManager.schedule(t, () -> {
                Vec3 center = start.add(dir.scale(speed * tick));
                AABB box = new AABB(center.x - 4, center.y - 1, center.z - 4,
                        center.x + 4, center.y + 10, center.z + 4);
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
                    if (e == player || e.isDeadOrDying()) continue;
                    // center.y is the tornado's ground height, so every victim rises to that
                    // height plus 13 regardless of its own height.
                    startTornadoLift(e, level.getGameTime(), center.y);
                    // 3 damage on ticks 0, 10, 20, 30 and 40. An entity already lifted still takes
                    // these hits if it is in the box.
                    if (tick % 10 == 0) e.hurt(level.damageSources().magic(), 3f);
                }
            });
        }
    }

    private static void startTornadoLift(LivingEntity target, long gameTime, double tornadoY) {
        // An entity already lifted is not lifted again or extended.
        TornadoLift existing = TORNADO_VICTIMS.get(target.getUUID());
        if (existing != null) return;

        long tornadoEndTick = gameTime + getTornadoLiftTicks();
        // Written first so blast and EMP locks are refused from this point.
        TORNADO_CONTROL_SUPPRESS_UNTIL.put(target.getUUID(), tornadoEndTick);

        // Flags are read while any blast or EMP entry still exists, so the originals they stored
        // are used rather than the flags those locks forced.
        boolean originalNoGravity = captureOriginalNoGravity(target);
        boolean originalNoAi = captureOriginalNoAi(target);

        clearTornadoConflictingEffects(target, gameTime);

        UUID victimId = target.getUUID();
        // The peak is never below the current height. With the tornado at y 64 and the entity at
        // 64 the peak is 77; an entity already at 80 stays at 80.
        double targetY = Math.max(target.getY(), tornadoY + TORNADO_RISE_HEIGHT);
        TORNADO_VICTIMS.put(victimId, new TornadoLift(
                target,
                gameTime,
                tornadoEndTick,
                target.getX(),
                target.getY(),
                target.getZ(),
            targetY,
                target.getYRot(),
                target.getXRot(),
                originalNoGravity,
                originalNoAi
        ));

        // Release is also scheduled, beside the check in tickTornadoVictims. Whichever runs second
        // finds no entry and returns.
        DelayedTaskManager.schedule(getTornadoLiftTicks(), () -> releaseTornadoVictim(victimId));

        target.setNoGravity(true);
        if (target instanceof Mob mob) mob.setNoAi(true);
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
    }

    /**
     * Drops the lift and its suppression, clears any blast or EMP lock again, and puts back the
     * flags recorded at lift start. Fall distance is set to the 13-block rise height so the
     * landing counts it even though the entity was held in place.
     */
    private static void releaseTornadoVictim(UUID victimId) {
        TornadoLift lift = TORNADO_VICTIMS.remove(victimId);
        TORNADO_CONTROL_SUPPRESS_UNTIL.remove(victimId);
        if (lift == null) return;
        LivingEntity target = lift.entity;
        if (target == null || target.isRemoved()) return;

        cancelBlastControlForTornado(target);
        cancelEmpPullForTornado(target);

        target.setNoGravity(lift.originalNoGravity);
        if (target instanceof Mob mob) mob.setNoAi(lift.originalNoAi);
        target.setDeltaMovement(new Vec3(0, -0.08, 0));
        target.resetFallDistance();
        target.setOnGround(false);
        target.fallDistance = (float) TORNADO_RISE_HEIGHT;
        target.hurtMarked = true;
    }

    /**
     * Holds each victim at its start x and z and raises it along a fixed schedule. With lockY 64
     * and targetY 77, risePerTick is 13 / 12 ≈ 1.083, so elapsed 0 gives 1.083, elapsed 11 gives
     * the full 13, and it stays there. The reported vertical speed drops to 0 once the rise ticks
     * have passed.
     */
    public static void tickTornadoVictims() {
        if (TORNADO_VICTIMS.isEmpty()) return;

        Iterator<Map.Entry<UUID, TornadoLift>> iterator = TORNADO_VICTIMS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, TornadoLift> entry = iterator.next();
            TornadoLift lift = entry.getValue();
            LivingEntity target = lift.entity;
            // Removed or client-side entries are dropped without restoring flags.
            if (target == null || target.isRemoved() || target.level().isClientSide()) {
                // Two-argument remove skips an entry that was replaced while iterating.
                TORNADO_VICTIMS.remove(entry.getKey(), lift);
                continue;
            }

            long now = target.level().getGameTime();
            if (now >= lift.endTick) {
                releaseTornadoVictim(entry.getKey());
                continue;
            }

            long elapsed = Math.max(0, now - lift.startTick);
            double riseDistance = Math.max(0.0, lift.targetY - lift.lockY);
            double risePerTick = riseDistance / Math.max(1, TORNADO_RISE_TICKS);
            double rise = Math.min(riseDistance, (elapsed + 1) * risePerTick);
            double vy = elapsed < TORNADO_RISE_TICKS ? risePerTick : 0.0;
            target.setPos(lift.lockX, lift.lockY + rise, lift.lockZ);
            target.setDeltaMovement(0.0, vy, 0.0);
            target.setOnGround(false);
            target.hurtMarked = true;

            // Yaw and pitch are pinned to their values at lift start.
            target.setYRot(lift.lockYaw);
            target.setXRot(lift.lockPitch);

            // AI is forced off every tick in case something re-enabled it.
            if (target instanceof Mob mob) {
                mob.setNoAi(true);
            }
        }
    }

    public static boolean isTornadoLocked(Entity entity) {
        return entity != null && TORNADO_VICTIMS.containsKey(entity.getUUID());
    }

    /**
     * Snapshot taken when a lift starts: start position and facing to pin, peak height, end tick,
     * and the flags to restore.
     */
    private static final class TornadoLift {
        final LivingEntity entity;
        final long startTick;
        volatile long endTick;
        final double lockX, lockY, lockZ;
        final double targetY;
        final float lockYaw, lockPitch;
        final boolean originalNoGravity;
        final boolean originalNoAi;

        TornadoLift(LivingEntity entity, long startTick, long endTick, double lockX, double lockY, double lockZ, double targetY,
                    float lockYaw, float lockPitch, boolean originalNoGravity, boolean originalNoAi) {
            this.entity = entity;
            this.startTick = startTick;
            this.endTick = endTick;
            this.lockX = lockX;
            this.lockY = lockY;
            this.lockZ = lockZ;
            this.targetY = targetY;
            this.lockYaw = lockYaw;
            this.lockPitch = lockPitch;
            this.originalNoGravity = originalNoGravity;
            this.originalNoAi = originalNoAi;
        }
    }

    // ── W+W+W: EMP ────────────────────────────────────────────────────────────
    private static void emp(ServerPlayer player, ServerLevel level, Vec3 pos) {
        // Damage box, fixed at cast time; the end-of-field damage uses it even for Shard casts.
        AABB box = new AABB(
                pos.x - EMP_RADIUS_XZ, pos.y - EMP_RADIUS_Y, pos.z - EMP_RADIUS_XZ,
                pos.x + EMP_RADIUS_XZ, pos.y + EMP_RADIUS_Y, pos.z + EMP_RADIUS_XZ);
        // Only Aghanim's Shard turns the EMP into a pulling field; without it the cast is visuals,
        // block breaking and delayed damage.
        boolean hasShard = hasEffect(player, BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get()));
        long endTick = level.getGameTime() + getEmpLifeTicks();
        EmpField field = new EmpField(player.getUUID(), level, pos, endTick);
        // Replaces any field this player already has. Controls from the older field keep their own
        // end ticks and are not carried over.
        if (hasShard) EMP_FIELDS.put(player.getUUID(), field);

        SpellVisualEntity empCloud = spawnVisual(level, SpellVisualEntity.EMP, pos, 1.0F, getEmpLifeTicks(), Vec3.ZERO, true);
        if (empCloud != null) empCloud.setOwner(player.getUUID());

        // Eleven rings at ticks 0, 4, ..., 40, each delay capped at two ticks before the end. The
        // default 80-tick life caps none; a 20-tick life moves rings 5 to 10 to tick 18.
        for (int ring = 0; ring < 11; ring++) {
            final int radius = ring;
            DelayedTaskManager.schedule(Math.min(getEmpLifeTicks() - 2, ring * 4), () -> {
                // Spread grows from 2.0 to 5.5 blocks.
                double spread = 2.0 + radius * 0.35;
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        pos.x, pos.y + 0.2, pos.z, 55, spread, 0.45, spread, 0.10);
                level.sendParticles(ParticleTypes.END_ROD,
                        pos.x, pos.y + 0.25, pos.z, 20, spread * 0.7, 0.30, spread * 0.7, 0.04);
                // Breaking radius grows 4, 4, 5, 5, ... and is capped at 7 from ring 6 on.
                destroyLightBlocks(level, BlockPos.containing(pos.x, pos.y - 0.01, pos.z), Math.min(7, 4 + radius / 2));
            });
        }

        // Fires when the field ends, whether or not a Shard field was registered.
        DelayedTaskManager.schedule(getEmpLifeTicks(), () -> {
            // Only this cast's field and pull end here; a newer cast's field runs to its own end.
            if (hasShard) EMP_FIELDS.remove(player.getUUID(), field);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
                if (e == player || !e.isAlive()) continue;
                // 15% of maximum health: a 20-health mob takes 3. The caster is excluded; every
                // other living entity in the box is hit.
                e.hurt(level.damageSources().magic(), e.getMaxHealth() * 0.15f);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, true, true));
            }
            for (EmpControl control : List.copyOf(EMP_CONTROLS.values())) {
                // Only controls whose end tick matches this cast are released, so a newer EMP's
                // pulls continue.
                if (player.getUUID().equals(control.ownerUuid) && control.endTick == endTick) releaseEmpControl(control.entityId);
            }
            SpellVisualEntity lightning = spawnVisual(level, SpellVisualEntity.EMP_LIGHTNING, pos, 1.0F, EMP_LIGHTNING_TICKS, Vec3.ZERO, true);
            if (lightning != null) lightning.setOwner(player.getUUID());
            level.playSound(null, BlockPos.containing(pos), SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.PLAYERS, 1.5f, 1.2f);
        });
    }


    /**
     * Normal end of an EMP pull. Flags are restored only if nothing else holds the entity, and its
     * motion is zeroed; a removed entity is just dropped from the map.
     */
    private static void releaseEmpControl(UUID entityId) {
        EmpControl control = EMP_CONTROLS.remove(entityId);
        if (control == null) return;
        LivingEntity entity = control.entity;
        if (entity == null || entity.isRemoved()) return;

        if (!hasOtherMovementControl(entity)) {
            entity.setNoGravity(control.originalNoGravity);
            if (entity instanceof Mob mob) mob.setNoAi(control.originalNoAi);
        }
        entity.setDeltaMovement(Vec3.ZERO);
        entity.hurtMarked = true;
    }

    // ── W+W+E: Alacrity ───────────────────────────────────────────────────────
    private static void alacrity(ServerPlayer player, ServerLevel level) {
        // Each effect lasts 400 ticks, 20 seconds: strength II, haste III and speed II, with
        // amplifier 0 being level I.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST,    400, 1, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED,       400, 2, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,  400, 1, false, false));
        level.sendParticles(ParticleTypes.END_ROD,
                player.getX(), player.getY() + 1, player.getZ(),
                50, 0.5, 1.0, 0.5, 0.08);
    }

    // ── E+E+E: Sun Strike ─────────────────────────────────────────────────────
    // Without Shard/Blessing: a single strike at the target. With either upgrade:
    // every entity within 30 blocks is struck, with two smaller side strikes each.
    // Shard raises the damage.
    private static void sunStrike(ServerPlayer player, ServerLevel level, Vec3 pos) {
        Holder<MobEffect> shard = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get());
        Holder<MobEffect> blessing = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get());
        boolean hasShard = hasEffect(player, shard);
        boolean hasBlessing = hasEffect(player, blessing);
        boolean global = hasShard || hasBlessing;
        // Damage lands 16 ticks after the cast; visuals and beams last 4 ticks longer.
        int delay = 16;
        // Shard raises the main hit from 35 to 55; Blessing alone keeps 35 but still makes the
        // strike global.
        float mainDamage = hasShard ? 55f : 35f;

        if (global) {
            // Targets every living entity within 30 blocks of the caster's box, in all three axes.
            AABB box = player.getBoundingBox().inflate(30.0);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box)) {
                if (entity == player) continue;
                Vec3 strike = groundPosition(level, entity.position());
                // An entity with no solid ground within 32 blocks below it is skipped entirely and
                // takes no damage.
                if (strike == null) continue;
                spawnVisual(level, SpellVisualEntity.SUNSTRIKE, strike, 1.0F, delay + 4, Vec3.ZERO, true);
                createSunstrikeLightBeam(level, strike, delay + 4);

                // Side strikes sit 0.85 blocks to each side of the target, across the line from
                // caster to target. They are visuals and light only; no damage is tied to them.
                if (hasShard || hasBlessing) {
                    Vec3 toward = entity.position().subtract(player.position()).multiply(1, 0, 1);
                    if (toward.lengthSqr() < 0.001) toward = new Vec3(1, 0, 0);
                    toward = toward.normalize();
                    Vec3 side = new Vec3(-toward.z, 0, toward.x);
                    Vec3 sideA = groundPosition(level, entity.position().add(side.scale(0.85)));
                    Vec3 sideB = groundPosition(level, entity.position().subtract(side.scale(0.85)));
                    if (sideA != null) {
                        spawnVisual(level, SpellVisualEntity.SUNSTRIKE, sideA, 0.72F, delay + 4, Vec3.ZERO, true);
                        createSunstrikeLightBeam(level, sideA, delay + 4);
                    }
                    if (sideB != null) {
                        spawnVisual(level, SpellVisualEntity.SUNSTRIKE, sideB, 0.72F, delay + 4, Vec3.ZERO, true);
                        createSunstrikeLightBeam(level, sideB, delay + 4);
                    }
                }

                DelayedTaskManager.schedule(delay, () -> {
                    // Only the targeted entity is hurt, wherever it has moved by then.
                    if (entity.isAlive()) entity.hurt(level.damageSources().magic(), mainDamage);
                    level.playSound(null, BlockPos.containing(strike), SoundEvents.LIGHTNING_BOLT_IMPACT,
                            SoundSource.PLAYERS, 1.3f, 0.8f);
                });
            }
            return;
        }

        // Without an upgrade the strike needs a resolved target point.
        if (pos == null) return;
        spawnVisual(level, SpellVisualEntity.SUNSTRIKE, pos, 1.0F, delay + 4, Vec3.ZERO, true);
        createSunstrikeLightBeam(level, pos, delay + 4);
        level.sendParticles(ParticleTypes.END_ROD,
                pos.x, pos.y + 1, pos.z, 18, 0.3, 1.0, 0.3, 0.02);
        DelayedTaskManager.schedule(delay, () -> {
            // Every living entity except the caster in a 4 by 5 by 4 box around the point takes
            // the full hit.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(pos.x - 2, pos.y - 1, pos.z - 2, pos.x + 2, pos.y + 4, pos.z + 2))) {
                if (e == player) continue;
                e.hurt(level.damageSources().magic(), mainDamage);
            }
            level.sendParticles(ParticleTypes.FLASH,
                    pos.x, pos.y + 1, pos.z, 1, 0, 0, 0, 0);
            level.playSound(null, BlockPos.containing(pos), SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.PLAYERS, 1.3f, 0.8f);
        });
    }

    // ── Q+E+E: Refresher ──────────────────────────────────────────────────────
    // Resets all skill and spell cooldowns immediately. Refresher itself enters a
    // cooldown equal to the total cooldown time that was restored.
    private static void refresher(ServerPlayer player, ServerLevel level) {
        var cd = player.getData(ModAttachments.COOLDOWNS.get());
        long now = level.getGameTime();

        // Skill windows are 100, 160 and 600 ticks (5, 8 and 30 seconds). A Z skill used at tick
        // 950 with now at 1000 leaves 50.
        long zRemaining = Math.max(0L, 100L - (now - cd.skillZ));
        long xRemaining = Math.max(0L, 160L - (now - cd.skillX));
        long cRemaining = Math.max(0L, 600L - (now - cd.skillC));
        long coldRemaining = remaining(cd.coldSnap, now);
        long ghostRemaining = remaining(cd.ghostWalk, now);
        long iceRemaining = remaining(cd.iceWall, now);
        long tornadoRemaining = remaining(cd.tornado, now);
        long empRemaining = remaining(cd.emp, now);
        long alacrityRemaining = remaining(cd.alacrity, now);
        long sunRemaining = remaining(cd.sunStrike, now);
        long meteorRemaining = remaining(cd.chaosMeteor, now);
        long blastRemaining = remaining(cd.deafeningBlast, now);

        // Sums all remaining cooldowns. For example, 300 left on emp and 100 on sun_strike make
        // 400 ticks, a 20-second Refresher cooldown, while nothing on cooldown makes it free to
        // recast at once.
        long refreshedTicks = zRemaining + xRemaining + cRemaining + coldRemaining + ghostRemaining
                + iceRemaining + tornadoRemaining + empRemaining + alacrityRemaining
                + sunRemaining + meteorRemaining + blastRemaining;

        // Every start tick is moved back exactly one full window, so each remaining time is now 0.
        cd.skillZ = now - 100L;
        cd.skillX = now - 160L;
        cd.skillC = now - 600L;
        cd.coldSnap = now - SPELL_COOLDOWN_TICKS;
        cd.ghostWalk = now - SPELL_COOLDOWN_TICKS;
        cd.iceWall = now - SPELL_COOLDOWN_TICKS;
        cd.tornado = now - SPELL_COOLDOWN_TICKS;
        cd.emp = now - SPELL_COOLDOWN_TICKS;
        cd.alacrity = now - SPELL_COOLDOWN_TICKS;
        cd.sunStrike = now - SPELL_COOLDOWN_TICKS;
        cd.chaosMeteor = now - SPELL_COOLDOWN_TICKS;
        cd.deafeningBlast = now - SPELL_COOLDOWN_TICKS;
        cd.refresherUntil = now + refreshedTicks;

        // Tells the client every cleared cooldown is at 0 seconds.
        for (String label : new String[]{"Z", "X", "C", "COLD", "G", "I", "T", "E", "A", "S", "M", "B"}) {
            PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket(label, 0));
        }
        // Rounds up, so 1 to 20 ticks report 1 second.
        int seconds = (int) Math.ceil(refreshedTicks / 20.0);
        PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket("R", seconds));
        if (seconds > 0) {
            player.sendSystemMessage(Component.literal("Refresher: refreshed " + seconds + "s of cooldowns"));
        }

        level.sendParticles(ParticleTypes.END_ROD,
                player.getX(), player.getY() + 1, player.getZ(),
                100, 1.2, 1.2, 1.2, 0.08);
        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0f, 1.5f);
    }

    /**
     * Ticks left on a 600-tick spell cooldown started at startTick, never negative.
     */
    private static long remaining(long startTick, long now) {
        return Math.max(0L, SPELL_COOLDOWN_TICKS - (now - startTick));
    }

/**
 * One meteor rolls along the horizontal look. With the Shard, two more start 3 blocks to each side
 * and roll 35 degrees outward or inward, depending on the sign convention of rotateHorizontal.
 */
private static void chaosMeteor(ServerPlayer player, ServerLevel level, Vec3 pos) {
    boolean shard = hasEffect(player, BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get()));
    Vec3 look = player.getLookAngle().multiply(1, 0, 1);
    // A near-vertical look falls back to +Z.
    if (look.lengthSqr() < 0.01) look = new Vec3(0, 0, 1);
    look = look.normalize();

    launchMeteor(player, level, pos, look);
    if (shard) {
        Vec3 side = new Vec3(-look.z, 0, look.x).normalize();
        Vec3 leftPos = pos.subtract(side.scale(3.0));
        Vec3 rightPos = pos.add(side.scale(3.0));
        Vec3 leftDir = rotateHorizontal(look, -35.0);
        Vec3 rightDir = rotateHorizontal(look, 35.0);
        launchMeteor(player, level, leftPos, leftDir);
        launchMeteor(player, level, rightPos, rightDir);
    }
}

/**
 * Rotates in the x-z plane and drops any height. Rotating (0, 0, 1) by 90 degrees gives (-1, 0,
 * 0).
 */
private static Vec3 rotateHorizontal(Vec3 direction, double degrees) {
    double radians = Math.toRadians(degrees);
    double cos = Math.cos(radians);
    double sin = Math.sin(radians);
    return new Vec3(direction.x * cos - direction.z * sin, 0.0, direction.x * sin + direction.z * cos).normalize();
}

/**
 * Places the meteor so that a straight line at the configured angle reaches the target after 24
 * ticks. Vertical speed is 24 / 24 = 1 block per tick. At 55 degrees tan is about 1.428, so the
 * horizontal speed is about 0.70 and the start is about 16.8 blocks back and 24 up.
 */
private static void launchMeteor(ServerPlayer player, ServerLevel level, Vec3 target, Vec3 rollDirection) {
    Vec3 dir = rollDirection.normalize();
    double height = 24.0;
    double flightTicks = 24.0;
    double verticalSpeed = height / flightTicks;
    double horizontalSpeed = verticalSpeed / Math.tan(Math.toRadians(getMeteorAngle()));
    double horizontalDistance = horizontalSpeed * flightTicks;
    Vec3 start = target.subtract(dir.scale(horizontalDistance)).add(0.0, height, 0.0);
    Vec3 fallVelocity = new Vec3(dir.x * horizontalSpeed, -verticalSpeed, dir.z * horizontalSpeed);

    // Life is 100 ticks and the meteor is not ground-locked, so it travels along fallVelocity.
    SpellVisualEntity meteor = spawnVisual(level, SpellVisualEntity.METEOR, start, 1.0F, 100, fallVelocity, false);
    meteor.setOwner(player.getUUID());
    // Same yaw formula as spawnVisual: direction (0, 0, 1) gives 0 degrees.
    meteor.setYRot((float) Math.toDegrees(Math.atan2(-dir.x, dir.z)));
    meteor.setMeteorTarget(target.x, target.y, target.z);
}

    // ── Sun Strike light beam ─────────────────────────────────────────────────

    private static final Map<BlockPos, Integer> SUNSTRIKE_LIGHT_REFS = new ConcurrentHashMap<>();

    /**
     * Fills each air block in the column above the strike with level-15 light and counts a
     * reference for it in SUNSTRIKE_LIGHT_REFS. A light block already in the map gains a
     * reference, so overlapping beams share blocks. Light blocks not in the map and any other
     * blocks are left alone.
     */
    private static void createSunstrikeLightBeam(ServerLevel level, Vec3 strike, int lifeTicks) {
        BlockPos base = BlockPos.containing(strike.x, strike.y, strike.z);
        List<BlockPos> created = new ArrayList<>();
        // Runs from the strike up past the build limit: a base at y 64 under a top of 320 gives
        // 260 steps.
        int maxBeamHeight = Math.max(1, level.getMaxBuildHeight() - base.getY() + 4);

        for (int dy = 0; dy <= maxBeamHeight; dy++) {
            BlockPos pos = base.above(dy);
            // Positions in unloaded chunks are skipped rather than loaded.
            if (!level.hasChunkAt(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                level.setBlock(pos, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15), Block.UPDATE_ALL);
                SUNSTRIKE_LIGHT_REFS.merge(pos.immutable(), 1, Integer::sum);
                created.add(pos.immutable());
            } else if (state.is(Blocks.LIGHT) && SUNSTRIKE_LIGHT_REFS.containsKey(pos)) {
                SUNSTRIKE_LIGHT_REFS.merge(pos.immutable(), 1, Integer::sum);
                created.add(pos.immutable());
            }
        }

        if (!created.isEmpty()) {
            // Cleanup runs 2 ticks after the visual's life ends.
            DelayedLightCleanup.schedule(level, created, lifeTicks + 2);
        }
    }

    /**
     * Holder for the delayed removal of beam light blocks.
     */
    private static final class DelayedLightCleanup {
        private static void schedule(ServerLevel level, List<BlockPos> positions, int delayTicks) {
            // Removes beam light blocks once no other strike still references them.
            DelayedTaskManager.schedule(delayTicks, () -> {
                for (BlockPos pos : positions) {
                    // A missing count means another cleanup already removed the block.
                    Integer refs = SUNSTRIKE_LIGHT_REFS.get(pos);
                    if (refs == null) continue;
                    // The last reference removes the block, but only if it is still light;
                    // otherwise the count just drops by one.
                    if (refs <= 1) {
                        SUNSTRIKE_LIGHT_REFS.remove(pos);
                        if (level.getBlockState(pos).is(Blocks.LIGHT)) {
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        }
                    } else {
                        SUNSTRIKE_LIGHT_REFS.put(pos, refs - 1);
                    }
                }
            });
        }
    }

    /**
     * Breaks blocks for which isEmpBreakable holds, without drops, in a cylinder of the given
     * radius spanning 2 below to 3 above the centre. At radius 4 the corner cell (3, 3) is left
     * out because 9 + 9 = 18 exceeds 16.
     */
    private static void destroyLightBlocks(ServerLevel level, BlockPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -2; dy <= 3; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz <= radius * radius) {
                        BlockPos bp = center.offset(dx, dy, dz);
                        BlockState state = level.getBlockState(bp);
                        if (!state.isAir() && isEmpBreakable(state)) {
                            level.destroyBlock(bp, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves, snow, bush and vine blocks, plus glass matched by registry path: "glass",
     * "tinted_glass" or names ending "_stained_glass". Panes such as "white_stained_glass_pane" do
     * not match.
     */
    private static boolean isEmpBreakable(BlockState state) {
        if (state.is(BlockTags.LEAVES)) return true;
        if (state.is(Blocks.SNOW)) return true;
        if (state.getBlock() instanceof BushBlock) return true;
        if (state.getBlock() instanceof VineBlock) return true;
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = key.getPath();
        return path.equals("glass") || path.equals("tinted_glass") || path.endsWith("_stained_glass");
    }

    /**
     * Top centre of a block, where spells stand on it.
     */
    private static Vec3 surfaceForBlock(BlockPos block) {
        return new Vec3(block.getX() + 0.5, block.getY() + 1.0, block.getZ() + 0.5);
    }

    /**
     * Returns a copy of the position unchanged.
     */
    private static Vec3 surfaceForPosition(Vec3 pos) {
        return new Vec3(pos.x, pos.y, pos.z);
    }

    private static Vec3 groundPosition(ServerLevel level, Vec3 pos) {
        if (pos == null) return null;
        // Looks 0.05 below the point, so an entity standing exactly on a block top at y 65.0
        // resolves to the block at y 64.
        BlockPos at = BlockPos.containing(pos.x, pos.y - 0.05, pos.z);
        BlockPos support = findSurfaceBlock(level, at);
        return support == null ? null : surfaceForBlock(support);
    }

    /**
     * Faces the visual along its motion when it has any, then sets it up and adds it to the level.
     */
    private static SpellVisualEntity spawnVisual(ServerLevel level, int mode, Vec3 pos, float scale, int life, Vec3 motion, boolean groundLocked) {
        SpellVisualEntity entity = new SpellVisualEntity(ModEntities.SPELL_VISUAL.get(), level);
        entity.setPos(pos.x, pos.y, pos.z);
        if (motion.lengthSqr() > 0.0001) {
            float yaw = (float) Math.toDegrees(Math.atan2(-motion.x, motion.z));
            entity.setYRot(yaw);
        }
        entity.setup(mode, scale, life, motion, groundLocked);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * Only spawns the visual entity and tags it with the caster. Blessing gives a stationary small
     * shard visual for 20 ticks; otherwise the blast moves 0.72 blocks per tick along the
     * horizontal look for 18 ticks.
     */
    private static void deafeningBlast(ServerPlayer player, ServerLevel level, Vec3 pos) {
        Holder<MobEffect> blessing = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get());
        boolean upgraded = hasEffect(player, blessing);
        Vec3 direction = player.getLookAngle().multiply(1, 0, 1);
        // A vertical look falls back to +Z.
        if (direction.lengthSqr() < 0.001) {
            direction = new Vec3(0, 0, 1);
        }
        direction = direction.normalize();

        SpellVisualEntity effect;
        if (upgraded) {
            effect = spawnVisual(level, SpellVisualEntity.BLAST_SHARD, player.position(), 0.25F, BLAST_UPGRADED_LIFE_TICKS, Vec3.ZERO, true);
        } else {
            effect = spawnVisual(level, SpellVisualEntity.BLAST, player.position(), 0.95F, BLAST_NORMAL_LIFE_TICKS, direction.scale(0.72), true);
        }
        if (effect != null) effect.setOwner(player.getUUID());
    }
}
