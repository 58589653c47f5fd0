/*
 * Runs three keyed abilities for players whose character attachment id is "reality_scaler". Key 0
 * drops a slowing, poisoning field on a looked-at target, key 1 trades 4 health for three
 * endermite minions, and any other key opens a hole that pins nearby living entities in an orbit
 * while freezing the caster. tryActivate checks cooldowns and writes absolute game-time deadlines
 * into a per-player State. tickPlayer runs each tick, reads those deadlines to drive or end each
 * effect, and drops the State when the player changes character. modifyDamage scans every State to
 * scale damage, and isHoleLocked reports whether any active hole holds an entity.
 */
package com.example.magicalcharacters.reality;

import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.SpellVisualEntity;
import com.example.magicalcharacters.network.CooldownNotifyPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class RealityScalerHandler {
    private RealityScalerHandler() {
    }

    private static final String ID = "reality_scaler";
    /**
     * Cooldowns in game ticks, 20 per second: Z is 3 s, X is 10 s and C is 50 s.
     */
    private static final int Z_CD = 60;
    private static final int X_CD = 200;
    private static final int C_CD = 1000;
    /**
     * FIELD_TICKS and HOLE_TICKS are measured against game time. MINION_TICKS is compared with
     * each endermite's own tickCount, so it counts from that minion's spawn.
     */
    private static final int FIELD_TICKS = 440;
    private static final int MINION_TICKS = 400;
    private static final int HOLE_TICKS = 240;
    private static final int HOLE_BLESSING_TICKS = 300;
    /**
     * Holds one State per player UUID and is read by tryActivate, tickPlayer, modifyDamage and
     * isHoleLocked. An entry is created on first activation and is removed only in tickPlayer,
     * when the player is no longer this character.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    /**
     * Radians added to each hole victim's angle per tick; 2π / 0.05 ≈ 126 ticks per full circle.
     */
    private static final double HOLE_ORBIT_SPEED = 0.05D;

    /**
     * All times are absolute game ticks. A fieldEnd or holeEnd of 0 means the effect has already
     * been cleaned up. holeOriginalNoAi also serves as the "already seen" set, so a victim's start
     * radius and angle are captured only once.
     */
    private static final class State {
        long zReady, xReady, cReady;
        long fieldEnd;
        Vec3 fieldCenter;
        long holeStart, holeEnd;
        Vec3 holeCenter;
        Vec3 savedPlayerPos; float savedYaw, savedPitch;
        final List<Endermite> minions = new ArrayList<>();
        final Set<UUID> holeVictims = new HashSet<>();
        final Map<UUID, Double> holeAngles = new HashMap<>();
        final Map<UUID, Double> holeRadii = new HashMap<>();
        final Map<UUID, Boolean> holeOriginalNoAi = new HashMap<>();
    }

    public static boolean tryActivate(ServerPlayer p, int key) {
        if (!isReality(p)) return false;
        State st = STATES.computeIfAbsent(p.getUUID(), u -> new State());
        long now = p.serverLevel().getGameTime();
        boolean cooldownEnabled = p.serverLevel().getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN);
        // With the cooldown rule off, ready equals now and the wait check can never fire. Keys
        // outside 0..2 also never wait.
        long ready = cooldownEnabled ? switch (key) {
            case 0 -> st.zReady;
            case 1 -> st.xReady;
            case 2 -> st.cReady;
            default -> now;
        } : now;
        // Example: cReady is 45 ticks away, so 45 / 20 = 2.25, which rounds up to 3 seconds in the
        // notice. Returning true still consumes the key press.
        if (now < ready) {
            String name = key == 0 ? "Z" : key == 1 ? "X" : "C";
            PacketDistributor.sendToPlayer(p, new CooldownNotifyPacket(name, (int)Math.ceil((ready - now) / 20.0)));
            return true;
        }
        if (key == 0) {
            // With no target the press is used up but no cooldown starts.
            LivingEntity target = findTarget(p, 16.0D); if (target == null) return true;
            st.zReady = now + Z_CD; st.fieldCenter = target.position(); st.fieldEnd = now + FIELD_TICKS;
            spawnVisual(p.serverLevel(), SpellVisualEntity.REALITY_FIELD, st.fieldCenter, 1.0F, FIELD_TICKS);
            p.serverLevel().playSound(null, net.minecraft.core.BlockPos.containing(st.fieldCenter), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.8F, 0.65F);
            return true;
        }
        if (key == 1) {
            // At 4 health or less nothing happens and no cooldown is set. The target may be null
            // here, in which case minions spawn with AI off.
            if (p.getHealth() <= 4.0F) return true;
            LivingEntity target = findTarget(p, 16.0D);
            p.hurt(p.damageSources().magic(), 4.0F); st.xReady = now + X_CD; spawnMinions(p, target, now);
            p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.ENDERMITE_AMBIENT, SoundSource.PLAYERS, 0.9F, 0.7F);
            return true;
        }
        // The hole looks farther, 24 blocks, and, like the field, starts its cooldown only when
        // something is hit.
        LivingEntity target = findTarget(p, 24.0D); if (target == null) return true;
        // hasBlessing is checked both here and for the visual scale, so duration and size agree
        // unless the effect changes in between.
        int duration = hasBlessing(p) ? HOLE_BLESSING_TICKS : HOLE_TICKS; st.cReady = now + C_CD; st.holeStart = now; st.holeEnd = now + duration;
        // The caster's position and rotation are saved so tickHole can snap the caster back to
        // them every tick.
        st.holeCenter = target.position().add(0.5D, 0.0D, 0.5D); st.savedPlayerPos = p.position(); st.savedYaw = p.getYRot(); st.savedPitch = p.getXRot();
        spawnVisual(p.serverLevel(), SpellVisualEntity.REALITY_HOLE, st.holeCenter, hasBlessing(p) ? 2.0F : 1.0F, duration);
        p.serverLevel().playSound(null, net.minecraft.core.BlockPos.containing(st.holeCenter), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.7F, 0.45F);
        return true;
    }

    @SuppressWarnings("deprecation")
    public static void tickPlayer(net.minecraft.world.entity.Entity e) {
        // Only server players carry state. Client copies are ignored.
        if (!(e instanceof ServerPlayer p) || p.level().isClientSide) return;
        // Switching away from this character drops all state at once; held mobs get their own
        // no-AI flag back and the minions go with it.
        if (!isReality(p)) { State old = STATES.remove(p.getUUID()); if (old != null) { restoreHoleVictims(p.serverLevel(), old); old.minions.forEach(Endermite::discard); } return; }
        // No State exists until the first activation.
        State st = STATES.get(p.getUUID()); if (st == null) return;
        long now = p.serverLevel().getGameTime();
        if (st.fieldEnd > now && st.fieldCenter != null) tickField(p, st);
        else if (st.fieldEnd != 0 && st.fieldEnd <= now) {
            st.fieldEnd = 0; 
            st.fieldCenter = null;
        }
        if (st.holeEnd > now && st.holeCenter != null) tickHole(p, st, now);
        else if (st.holeEnd != 0 && st.holeEnd <= now) {
            // No-AI flags must be restored before the maps are cleared, because restoreHoleVictims
            // reads holeOriginalNoAi. In the other order, held mobs would keep AI off.
            restoreHoleVictims(p.serverLevel(), st);
            st.holeEnd = 0;
            st.holeCenter = null;
            st.holeVictims.clear();
            st.holeAngles.clear();
            st.holeRadii.clear();
            st.holeOriginalNoAi.clear();
        }
        // Minions are ticked regardless of field or hole state.
        tickMinions(p, st, now);
    }

    @SuppressWarnings("null")
    public static void modifyDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity victim)) return;
        if (!(victim.level() instanceof ServerLevel level)) return;
        // getEntity is null for sourceless damage, so the minion branch is skipped.
        var attacker = event.getSource().getEntity();
        
        // Aghanim's hole void minions deal 2x damage
        if (attacker != null && attacker.getTags().contains("magicalcharacters_void_minion")) {
            long now = level.getGameTime();
            for (var entry : STATES.entrySet()) {
                State st = entry.getValue();
                // Only the State whose minion list holds this exact endermite matches. The hole
                // must still be active.
                if (st.holeEnd > now && st.holeCenter != null && st.minions.contains(attacker)) {
                    // Check if this minion belongs to someone with Aghanim's
                    var owner = level.getEntity(entry.getKey());
                    if (owner instanceof ServerPlayer sp && hasBlessing(sp)) {
                        // Check if victim is near the hole
                        double dx = victim.getX() - st.holeCenter.x;
                        double dz = victim.getZ() - st.holeCenter.z;
                        double horizontalDist = 6.0D;
                        // The check is a vertical cylinder of radius 6 and half-height 6. At dx=4,
                        // dz=4 the sum is 32 ≤ 36 and doubles; at dx=5, dz=4 the sum is 41 and
                        // does not.
                        if (dx * dx + dz * dz <= horizontalDist * horizontalDist && Math.abs(victim.getY() - st.holeCenter.y) <= 6.0D) {
                            // break limits the doubling to one, even if several States qualify.
                            event.setNewDamage(event.getNewDamage() * 2.0F);
                            break;
                        }
                    }
                }
            }
        }
        
        // Reality field effect (1.5x damage)
        for (var entry : STATES.entrySet()) {
            State st = entry.getValue();
            if (st.fieldEnd <= level.getGameTime() || st.fieldCenter == null) continue;
            var owner = level.getEntity(entry.getKey());
            // The field owner must be loaded in this same level as a ServerPlayer for the field to
            // count.
            if (!(owner instanceof ServerPlayer)) continue;
            // The owner is never boosted against in their own field.
            if (victim.getUUID().equals(entry.getKey())) continue;
            // The first field within 3 blocks (squared distance 9) ends the search. Minions inside
            // it break too, so no other field can boost them.
            if (st.fieldCenter.distanceToSqr(victim.position()) <= 9.0D) {
                boolean isMinion = victim.getTags().contains("magicalcharacters_void_minion");
                if (!isMinion) {
                    event.setNewDamage(event.getNewDamage() * 1.5F);
                }
                break;
            }
        }
    }

    private static void tickField(ServerPlayer p, State st) {
        ServerLevel level = p.serverLevel();
        // A 6-block cube around the center, used both for clearing blocks and for applying
        // effects. Its corners reach beyond the 3-block sphere that modifyDamage uses.
        var box = new AABB(st.fieldCenter.x - 3.0D, st.fieldCenter.y - 3.0D, st.fieldCenter.z - 3.0D,
                st.fieldCenter.x + 3.0D, st.fieldCenter.y + 3.0D, st.fieldCenter.z + 3.0D);
        // Blocks are cleared every tick of the field, so decor placed inside later is removed as
        // well.
        clearRealityFieldDecor(level, box);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == p || e.getTags().contains("magicalcharacters_void_minion")) continue;
            // The 12-tick effects are renewed each tick, so they lapse within 12 ticks of leaving
            // the box or of the field ending. Amplifier 1 is Slowness II.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 12, 1, false, false, true));
            e.addEffect(new MobEffectInstance(MobEffects.POISON, 12, 0, false, true, true));
        }
    }

    @SuppressWarnings("null")
    private static void clearRealityFieldDecor(ServerLevel level, AABB box) {
        // Bounds are floored and both ends are inclusive. With a center x of 10.5, the range
        // 7.5..13.5 becomes blocks 7..13, which is seven columns.
        int minX = (int)Math.floor(box.minX);
        int maxX = (int)Math.floor(box.maxX);
        // Y is clamped to the build range so getBlockState is only asked for buildable heights.
        int minY = Math.max(level.getMinBuildHeight(), (int)Math.floor(box.minY));
        int maxY = Math.min(level.getMaxBuildHeight() - 1, (int)Math.floor(box.maxY));
        int minZ = (int)Math.floor(box.minZ);
        int maxZ = (int)Math.floor(box.maxZ);
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(p);
                    var block = state.getBlock();
                    // UPDATE_ALL notifies neighbours and clients, so attached blocks react to the
                    // removal.
                    if (isRealityFieldDecor(block, state)) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
    }

    private static boolean isGlassLike(net.minecraft.world.level.block.Block block) {
        // Matches by registry path, so every block whose id contains "glass" counts, panes
        // included.
        String id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block).getPath();
        return id.contains("glass");
    }

    @SuppressWarnings("deprecation")
    private static boolean isRealityFieldDecor(net.minecraft.world.level.block.Block block, BlockState state) {
        // Tags catch modded leaves, flowers and saplings. The instanceof tests and the explicit
        // list below catch grass, ferns, vines and bars.
        if (state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS)
                || block instanceof LeavesBlock || isGlassLike(block) || block instanceof VineBlock || block instanceof IronBarsBlock)
            return true;
        return block == Blocks.SHORT_GRASS || block == Blocks.TALL_GRASS || block == Blocks.FERN
                || block == Blocks.LARGE_FERN || block == Blocks.VINE || block == Blocks.WEEPING_VINES
                || block == Blocks.WEEPING_VINES_PLANT || block == Blocks.TWISTING_VINES
                || block == Blocks.TWISTING_VINES_PLANT || block == Blocks.CAVE_VINES || block == Blocks.CAVE_VINES_PLANT;
    }

    private static void tickHole(ServerPlayer p, State st, long now) {
        ServerLevel level = p.serverLevel();
        // freeze caster at saved position
        if (st.savedPlayerPos != null) { p.teleportTo(st.savedPlayerPos.x, st.savedPlayerPos.y, st.savedPlayerPos.z); p.setYRot(st.savedYaw); p.setXRot(st.savedPitch); p.setDeltaMovement(Vec3.ZERO); p.hurtMarked = true; }
        // The blessing doubles the horizontal pull radius. Height stays 6 either way.
        double range = hasBlessing(p) ? 6.0D : 3.0D;
        var box = new AABB(st.holeCenter.x - range, st.holeCenter.y - 6.0D, st.holeCenter.z - range,
                st.holeCenter.x + range, st.holeCenter.y + 6.0D, st.holeCenter.z + range);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == p || e.getTags().contains("magicalcharacters_void_minion")) continue;
            UUID id = e.getUUID();
            st.holeVictims.add(id);
            if (!st.holeOriginalNoAi.containsKey(id)) {
                // Only mobs can have a stored true. Other living entities record false, which
                // restoreHoleVictims skips anyway.
                st.holeOriginalNoAi.put(id, e instanceof Mob m && m.isNoAi());
                double dx = e.getX() - st.holeCenter.x;
                double dz = e.getZ() - st.holeCenter.z;
                double initialRadius = Math.sqrt(dx * dx + dz * dz);
                // The start radius is clamped to [0.35, range − 0.12]. Example with range 3: an
                // entity 2.95 away orbits at 2.88, and one standing on the center orbits at 0.35.
                st.holeRadii.put(id, Math.max(0.35D, Math.min(range - 0.12D, initialRadius)));
                st.holeAngles.put(id, Math.atan2(dz, dx));
            }
            if (e instanceof Mob m) {
                m.setNoAi(true);
                m.setTarget(null);
                m.setAggressive(false);
            }
            e.setDeltaMovement(Vec3.ZERO);
            e.fallDistance = 0.0F;
            // The angle advances 0.05 rad each tick from the entity's own starting bearing.
            // getOrDefault supplies 0.0 and a near-edge radius only if the maps lack the id.
            double orbitAngle = st.holeAngles.getOrDefault(id, 0.0D) + HOLE_ORBIT_SPEED;
            double radius = st.holeRadii.getOrDefault(id, Math.max(0.35D, range - 0.2D));
            st.holeAngles.put(id, orbitAngle);
            // Every victim is lifted to one height just above the center, and fall distance is
            // reset above so they take no fall damage.
            double targetY = st.holeCenter.y + 0.25D;
            Vec3 orbit = new Vec3(st.holeCenter.x + Math.cos(orbitAngle) * radius, targetY, st.holeCenter.z + Math.sin(orbitAngle) * radius);
            e.teleportTo(orbit.x, orbit.y, orbit.z);
            // Yaw is the angle plus 90°, which faces the direction of travel around the circle.
            e.setYRot((float)Math.toDegrees(orbitAngle + Math.PI / 2.0D));
            e.setXRot(0.0F);
            e.hurtMarked = true;
            // Damage lands every 20 ticks counted from holeStart: 4 normally, or 8 if the victim
            // is within 3 blocks of this player's active field.
            if ((now - st.holeStart) % 20L == 0L) {
                boolean inField = st.fieldEnd > now && st.fieldCenter != null && st.fieldCenter.distanceToSqr(e.position()) <= 9.0D;
                e.hurt(p.damageSources().magic(), inField ? 8.0F : 4.0F);
            }
        }
        // Victims that have left the box are no longer orbited or damaged, but their motion is
        // still zeroed and their AI kept off until the hole ends.
        for (UUID id : st.holeVictims) {
            var entity = level.getEntity(id);
            if (entity instanceof LivingEntity living && living.isAlive()) {
                living.setDeltaMovement(Vec3.ZERO);
                if (living instanceof Mob m) {
                    m.setNoAi(true);
                    m.setTarget(null);
                }
            }
        }
        // Particles are sent every other tick: 18 points on rings whose radii cycle through 0.8,
        // 1.28 … 3.2 (i % 6 steps of 0.48).
        if ((now - st.holeStart) % 2L == 0L) {
            for (int i = 0; i < 18; i++) {
                double a = now * HOLE_ORBIT_SPEED * 2.4D + i * Math.PI * 2.0D / 18.0D;
                double rr = 0.8D + i % 6 * 0.48D;
                level.sendParticles(ParticleTypes.ENCHANT, st.holeCenter.x + Math.cos(a) * rr, st.holeCenter.y + 0.5D + Math.sin(a * 1.5D) * 0.35D,
                        st.holeCenter.z + Math.sin(a) * rr, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Only mobs that are loaded and alive get their flag back. Unloaded or dead ones are skipped.
     */
    private static void restoreHoleVictims(ServerLevel level, State st) {
        for (var e : st.holeOriginalNoAi.entrySet()) {
            var entity = level.getEntity(e.getKey());
            if (entity instanceof Mob m && m.isAlive()) m.setNoAi(Boolean.TRUE.equals(e.getValue()));
        }
    }

    /**
     * The check is true while any player's active hole lists this entity, including victims that
     * have drifted out of its box.
     */
    public static boolean isHoleLocked(net.minecraft.world.entity.Entity e) {
        if (!(e instanceof LivingEntity living)) return false;
        for (State st : STATES.values())
            if (st.holeEnd > living.level().getGameTime() && st.holeCenter != null && st.holeVictims.contains(living.getUUID())) return true;
        return false;
    }

    private static void spawnMinions(ServerPlayer p, LivingEntity target, long now) {
        ServerLevel level = p.serverLevel();
        State st = STATES.computeIfAbsent(p.getUUID(), u -> new State());
        // Dead minions are pruned before three more are added, so repeated casts can keep several
        // trios alive.
        st.minions.removeIf(e -> e == null || !e.isAlive());
        for (int i = 0; i < 3; i++) {
            Endermite m = EntityType.ENDERMITE.create(level);
            if (m == null) continue;
            // The angles are 0.2, about 2.29 and about 4.39 rad, which places the three minions
            // 120° apart at 1.3 blocks from the caster.
            double a = i * Math.PI * 2.0D / 3.0D + 0.2D;
            m.moveTo(p.getX() + Math.cos(a) * 1.3D, p.getY(), p.getZ() + Math.sin(a) * 1.3D, p.getYRot(), 0.0F);
            m.setHealth(m.getMaxHealth());
            m.addTag("magicalcharacters_void_minion");
            // narrow, tall custom hitbox for the minion
            m.setBoundingBox(new AABB(m.getX() - 0.125D, m.getY(), m.getZ() - 0.125D, 
                    m.getX() + 0.125D, m.getY() + 1.5D, m.getZ() + 0.125D));
            m.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.42);
            // The same targeting rule as tickMinions: the caster is never a target, and with no
            // living target AI is turned off.
            if (target != null && target.isAlive() && target != p) { m.setTarget(target); m.setNoAi(false); }
            else { m.setTarget(null); m.setNoAi(true); }
            level.addFreshEntity(m); st.minions.add(m);
        }
    }

    private static void tickMinions(ServerPlayer p, State st, long now) {
        Iterator<Endermite> it = st.minions.iterator();
        while (it.hasNext()) {
            Endermite m = it.next();
            // Minions that died or changed level are dropped from the list. Ones in another level
            // are not discarded here.
            if (m == null || !m.isAlive() || m.level() != p.level()) { it.remove(); continue; }
            // Expired minions are discarded and removed together, so the list never holds a
            // discarded one.
            if (m.tickCount >= MINION_TICKS) { m.discard(); it.remove(); continue; }
            // Minions follow whatever the caster last hurt, else the target they were cast at; with
            // neither they turn their AI off and stand still.
            LivingEntity target = p.getLastHurtMob();
            if (target == null || !target.isAlive()) target = m.getTarget();
            if (target != null && target.isAlive() && target != p) { m.setTarget(target); m.setNoAi(false); }
            else { m.setTarget(null); m.setNoAi(true); }
            // Each tick, two particles mark every surviving minion.
            p.serverLevel().sendParticles(ParticleTypes.DRAGON_BREATH, m.getX(), m.getY() + 0.2D, m.getZ(), 2, 0.1D, 0.06D, 0.1D, 0.02D);
        }
    }

    private static SpellVisualEntity spawnVisual(ServerLevel level, int mode, Vec3 pos, float scale, int life) {
        // Returns null when creation fails. Callers ignore the result either way.
        SpellVisualEntity v = ModEntities.SPELL_VISUAL.get().create(level); if (v == null) return null;
        v.setPos(pos.x, pos.y, pos.z); v.setup(mode, scale, life, Vec3.ZERO, false); level.addFreshEntity(v); return v;
    }

    private static LivingEntity findTarget(ServerPlayer p, double range) {
        // The ray runs from the eyes along the look direction for `range` blocks. Entities are
        // gathered from the ray's box widened by 1.
        Vec3 start = p.getEyePosition(1.0F); Vec3 dir = p.getViewVector(1.0F).normalize(); Vec3 end = start.add(dir.scale(range));
        var scan = new AABB(start, end).inflate(1.0D); LivingEntity best = null; double bestDist = range * range;
        for (LivingEntity e : p.serverLevel().getEntitiesOfClass(LivingEntity.class, scan)) {
            // Each box is grown by 0.25 to make thin targets easier to hit. Only entity boxes are
            // tested, so blocks do not stop the ray.
            if (e == p || !e.isPickable() || !e.isAlive()) continue; AABB bb = e.getBoundingBox().inflate(0.25D); Optional<Vec3> hit = bb.clip(start, end);
            // bestDist starts at range², so only hits within range count, and the nearest hit
            // along the ray wins.
            if (hit.isPresent()) { double d = start.distanceToSqr(hit.get()); if (d < bestDist) { bestDist = d; best = e; } }
        }
        return best;
    }

    private static boolean hasBlessing(ServerPlayer p) { return p.hasEffect(net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get())); }

    /**
     * A player without the character attachment never counts as this character.
     */
    private static boolean isReality(ServerPlayer p) { return p.hasData(ModAttachments.CHARACTER.get()) && ModAttachments.CHARACTER.get() != null && p.getData(ModAttachments.CHARACTER.get()).character.id().equals(ID); }
}
