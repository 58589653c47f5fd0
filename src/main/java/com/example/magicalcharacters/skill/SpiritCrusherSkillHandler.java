/*
 * Runs the server side of three player skills: a steerable forward charge (z), a timed buff window
 * (x) and a delayed blink-strike (c), plus a short AI freeze on mobs punched bare-handed. Each
 * player has a State in STATES, keyed by UUID. z, x and c write to it, and preTick and tick read
 * it on every call to zero input, pin the caster, move the charge and resolve hits. Cooldowns are
 * game-time stamps kept in the player's cooldown attachment, and charge and cast-lock state are
 * sent to the client as packets. The two acceleration values and NO_AI_LOCKS are static and shared
 * by all players.
 */
package com.example.magicalcharacters.skill;

import com.example.magicalcharacters.DelayedTaskManager;
import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.network.CooldownNotifyPacket;
import com.example.magicalcharacters.network.SpiritCrusherChargeStatePacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class SpiritCrusherSkillHandler {
    /**
     * Cooldowns are in ticks at 20 per second: 180, 160 and 240 ticks, which is 9, 8 and 12
     * seconds.
     */
    private static final int Z_CD = 20 * 9;
    private static final int X_CD = 20 * 8;
    private static final int C_CD = 20 * 12;

    /**
     * Charge speed is in blocks per tick. It starts at 0.08, and each charge tick adds the current
     * acceleration until it reaches MAX_SPEED, or twice these amounts in the upgraded case handled
     * in tick.
     */
    private static final double START_SPEED = 0.08;
    private static final double DEFAULT_ACCELERATION = 0.001;
    /**
     * Both fields are volatile, so a write on one thread is seen by the next read on another.
     * acceleration is the live value tick uses, and defaultAcceleration is what
     * setDefaultAcceleration resets it to.
     */
    private static volatile double defaultAcceleration = DEFAULT_ACCELERATION;
    private static volatile double acceleration = DEFAULT_ACCELERATION;
    private static final double MAX_SPEED = 2.50;

    /**
     * STATES entries are created lazily by state() and removed only by reset. NO_AI_LOCKS is keyed
     * by mob UUID; entries are added in onAttackEntity and removed in tickNoAiLocks.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    private static final Map<UUID, NoAiLock> NO_AI_LOCKS = new HashMap<>();

    private SpiritCrusherSkillHandler() {
    }

    /**
     * The value is clamped to [0.0001, 10], so 50 becomes 10 and -1 becomes 0.0001. The default is
     * left unchanged.
     */
    public static void setAcceleration(double value) {
        acceleration = clampAcceleration(value);
    }

    public static double getAcceleration() {
        return acceleration;
    }

    /**
     * Also overwrites the live acceleration, so any earlier setAcceleration override is lost.
     */
    public static void setDefaultAcceleration(double value) {
        defaultAcceleration = clampAcceleration(value);
        acceleration = defaultAcceleration;
    }

    public static double getDefaultAcceleration() {
        return defaultAcceleration;
    }

    private static double clampAcceleration(double value) {
        return Math.max(0.0001D, Math.min(10.0D, value));
    }

    /**
     * Creates an empty State on first use, so x and c also allocate an entry for players who never
     * charge.
     */
    private static State state(ServerPlayer p) {
        return STATES.computeIfAbsent(p.getUUID(), id -> new State());
    }

    /**
     * Removes the entry first, then ends an active charge through stopCharge, which also stamps
     * the Z cooldown and sends the charge-off packet. The client is always told the C lock is off.
     */
    public static void reset(ServerPlayer p) {
        State s = STATES.remove(p.getUUID());
        if (s != null && s.charging) {
            stopCharge(p, s);
        }
        sendCLockState(p, false);
    }

    /**
     * Only checks and never stamps. remaining is cd minus the elapsed ticks. Example: Z_CD is 180,
     * the last use was at 1000 and now is 1100, so remaining is 80; the client is told ceil(80/20)
     * = 4 seconds and the method returns false. With the cooldown gamerule off, remaining is
     * forced to 0 and the skill is always ready.
     */
    private static boolean cooldownReady(ServerPlayer p, char skill, int cd) {
        PlayerCooldownData c = p.getData(ModAttachments.COOLDOWNS.get());
        long now = p.level().getGameTime();
        // Any char other than 'Z' or 'X' reads the skillC slot.
        long last = skill == 'Z' ? c.skillZ : skill == 'X' ? c.skillX : c.skillC;
        long remaining = cd - (now - last);
        if (!p.level().getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN)) {
            remaining = 0L;
        }
        if (remaining > 0) {
            PacketDistributor.sendToPlayer(p, new CooldownNotifyPacket(String.valueOf(skill), (int) Math.ceil(remaining / 20.0)));
            return false;
        }
        return true;
    }

    /**
     * Writes now into the slot for this skill, then stores the attachment again with setData.
     */
    private static void startCooldown(ServerPlayer p, char skill) {
        PlayerCooldownData c = p.getData(ModAttachments.COOLDOWNS.get());
        long now = p.level().getGameTime();
        if (skill == 'Z') c.skillZ = now;
        else if (skill == 'X') c.skillX = now;
        else c.skillC = now;
        p.setData(ModAttachments.COOLDOWNS.get(), c);
    }

    /**
     * Checks, then stamps right away. x and c use this. z only checks, and stopCharge stamps
     * later, so the Z cooldown counts from the end of the charge.
     */
    private static boolean ready(ServerPlayer p, char skill, int cd) {
        if (!cooldownReady(p, skill, cd)) return false;
        startCooldown(p, skill);
        return true;
    }

    /**
     * Refused when the player cannot sprint, is already charging or is on cooldown. Otherwise it
     * resets the charge fields and lets tick drive the movement.
     */
    public static void z(ServerPlayer p) {
        if (!isSprintAvailable(p)) return;
        State s = state(p);
        if (s.charging) return;
        if (!cooldownReady(p, 'Z', Z_CD)) return;

        s.charging = true;
        s.chargeTicks = 0;
        s.blockedTicks = 0;
        s.speed = START_SPEED;
        Vec3 look = p.getLookAngle();
        Vec3 horizontalLook = new Vec3(look.x, 0.0D, look.z);
        // Looking straight up or down gives an almost zero horizontal vector, so +Z is used as the
        // fallback direction.
        s.direction = horizontalLook.lengthSqr() > 1.0E-6 ? horizontalLook.normalize() : new Vec3(0.0D, 0.0D, 1.0D);
        s.chargePosition = p.position();
        s.hitEntities.clear();
        // Records whether the X window was open when the charge began.
        s.bulldozeBonus = s.bulldozeUntil > p.level().getGameTime();

        p.setNoGravity(false);
        p.setSprinting(true);
        p.setJumping(false);
        Vec3 currentVelocity = p.getDeltaMovement();
        // Horizontal velocity is cleared and vertical velocity is kept, so a fall in progress
        // continues while tick moves the player itself.
        p.setDeltaMovement(new Vec3(0.0D, currentVelocity.y, 0.0D));
        sendChargeState(p, true, s.speed);
        ServerLevel level = (ServerLevel) p.level();
        level.sendParticles(new DustParticleOptions(new Vector3f(0.55f, 0.75f, 1.0f), 1.25f), p.getX(), p.getY() + 0.8, p.getZ(), 18, 0.25, 0.35, 0.25, 0.04);
        level.playSound(null, p.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.25f, 0.65f);
    }

    /**
     * Spends the cooldown at once and opens a 160-tick bulldoze window that lasts as long as the
     * three effects. Amplifier 1 gives level II Speed and Jump; amplifier 0 gives level I
     * Resistance.
     */
    public static void x(ServerPlayer p) {
        if (!ready(p, 'X', X_CD)) return;
        State s = state(p);
        long now = p.level().getGameTime();
        s.bulldozeUntil = now + 20L * 8L;

        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20 * 8, 1, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20 * 8, 0, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.JUMP, 20 * 8, 1, false, true));

        ServerLevel level = (ServerLevel) p.level();
        level.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.7, p.getZ(), 28, 0.5, 0.35, 0.5, 0.06);
        level.playSound(null, p.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.25f, 1.15f);
    }

    /**
     * The target search and the block ray run before ready(), so missing or blocked aims cost no
     * cooldown.
     */
    public static void c(ServerPlayer p) {
        ServerLevel level = (ServerLevel) p.level();
        LivingEntity target = findTarget(p, 18.0);
        if (target == null) return;
        Vec3 eye = p.getEyePosition(1.0F);
        Vec3 hit = target.getBoundingBox().getCenter();
        BlockHitResult obstruction = level.clip(new ClipContext(eye, hit, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
        // Any block outline between the eyes and the target's box center cancels the cast. Fluids
        // are ignored.
        if (obstruction.getType() == HitResult.Type.BLOCK) return;
        if (!ready(p, 'C', C_CD)) return;

        Vec3 look = p.getLookAngle().normalize();
        // This cast-time landing point is used later only as the reference for the distance bonus
        // to damage.
        Vec3 destination = target.position().subtract(look.scale(1.4));
        State s = state(p);
        // preTick pins the player to the stored position and rotation until this tick, 24 ticks
        // from now, which matches the delay of the scheduled task.
        long lockUntil = p.level().getGameTime() + 24L;
        s.castingC = true;
        // isCastingC reads this flag, and it is set only if the blessing effect is active at cast
        // time.
        s.cBlessingInvulnerability = hasAghanim(p, com.example.magicalcharacters.effect.ModEffects.AGHANIM_BLESSING.get());
        s.cLockUntil = lockUntil;
        p.setNoGravity(true);
        s.cLockPosition = p.position();
        s.cLockYaw = p.getYRot();
        s.cLockPitch = p.getXRot();
        sendCLockState(p, true);

        UUID targetId = target.getUUID();
        // Once the cast hold ends, jump behind the target's current position and strike.
        DelayedTaskManager.schedule(24, () -> {
            // The lock is cleared before any abort check, so it is released even when the player
            // has died or changed level.
            s.castingC = false;
            s.cBlessingInvulnerability = false;
            s.cLockUntil = 0L;
            p.setNoGravity(false);
            sendCLockState(p, false);
            if (!p.isAlive() || p.level() != level) return;
            // The target is looked up again by UUID to get its current state. If it has left this
            // level or died, the strike is dropped, and the cooldown stays spent.
            LivingEntity delayedTarget = level.getEntity(targetId) instanceof LivingEntity living ? living : null;
            if (delayedTarget == null || !delayedTarget.isAlive()) return;
            Vec3 currentTargetPos = delayedTarget.position();
            // Uses the look vector captured at cast time, so the landing spot is 1.4 blocks back
            // from where the target stands now along that old direction.
            Vec3 finalDestination = currentTargetPos.subtract(look.scale(1.4));
            p.teleportTo(finalDestination.x, finalDestination.y, finalDestination.z);
            p.setDeltaMovement(Vec3.ZERO);
            p.fallDistance = 0.0F;

            // The bonus runs from 0 to 4 and grows with the distance between the cast-time
            // destination and the player after the teleport, which is how far the target moved,
            // capped at 18. Example: a target that moved 9 blocks takes 10 + 0.5 × 4 = 12.
            float damage = 10.0F + (float) (Math.min(1.0, destination.distanceTo(p.position()) / 18.0) * 4.0);
            delayedTarget.hurt(p.damageSources().playerAttack(p), damage);
            if (hasAghanim(p, com.example.magicalcharacters.effect.ModEffects.AGHANIM_BLESSING.get())) {
                // Opens a 100-tick window that modifyOutgoingDamage reads.
                s.postCDamageBoostUntil = p.level().getGameTime() + 20L * 5L;
            }
            Vec3 away = delayedTarget.position().subtract(p.position()).normalize();
            delayedTarget.push(away.x * 0.55, 0.10, away.z * 0.55);
            delayedTarget.hurtMarked = true;
            boolean hasShard = hasAghanim(p, com.example.magicalcharacters.effect.ModEffects.AGHANIM_SHARD.get());
            if (hasShard) {
                // A 10-tick hold with very high amplifiers. Clearing the velocity also cancels the
                // push applied just above.
                delayedTarget.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 255, false, true));
                delayedTarget.addEffect(new MobEffectInstance(MobEffects.JUMP, 10, 250, false, true));
                delayedTarget.setDeltaMovement(Vec3.ZERO);
            }
            // Places 26 dust points evenly on a ring of radius 0.9 at the target's mid-height,
            // using the angle 2π·i/26.
            for (int i = 0; i < 26; i++) {
                double a = Math.PI * 2.0 * i / 26.0;
                level.sendParticles(new DustParticleOptions(new Vector3f(0.55f, 0.75f, 1.0f), hasShard ? 1.25f : 0.9f), delayedTarget.getX() + Math.cos(a) * 0.9, delayedTarget.getY() + delayedTarget.getBbHeight() * 0.5, delayedTarget.getZ() + Math.sin(a) * 0.9, 1, 0, 0.05, 0, 0.02);
            }
            level.sendParticles(ParticleTypes.CRIT, delayedTarget.getX(), delayedTarget.getY() + delayedTarget.getBbHeight() * 0.5, delayedTarget.getZ(), 20, 0.25, 0.35, 0.25, 0.12);
            level.playSound(null, p.blockPosition(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS, 1.4f, hasShard ? 0.65f : 0.85f);
        });
    }

    /**
     * Zeroes the strafe, vertical and forward input fields while casting or charging, so the
     * player's own input adds nothing. A charge ends here once sprinting is no longer available.
     */
    public static void preTick(ServerPlayer p) {
        State s = STATES.get(p.getUUID());
        if (s == null) return;
        if (s.castingC || s.charging) {
            p.xxa = 0.0F; p.yya = 0.0F; p.zza = 0.0F;
        }
        if (s.charging) {
            p.setJumping(false);
            if (!isSprintAvailable(p)) {
                stopCharge(p, s);
                return;
            }
        }
        // While the lock lasts, each call teleports the player back to the stored spot and
        // rotation with zero velocity and no fall distance. hurtMarked flags the changed motion to
        // be sent to the client.
        if (s.castingC && p.level().getGameTime() < s.cLockUntil) {
            if (!p.isAlive()) return;
            p.setNoGravity(true);
            p.teleportTo(s.cLockPosition.x, s.cLockPosition.y, s.cLockPosition.z);
            p.setYRot(s.cLockYaw);
            p.setXRot(s.cLockPitch);
            p.setDeltaMovement(Vec3.ZERO);
            p.fallDistance = 0.0F;
            p.hurtMarked = true;
        }
    }

    /**
     * NoAi locks are expired first, before the state checks, so they advance even for players with
     * no State.
     */
    public static void tick(ServerPlayer p) {
        tickNoAiLocks(p);

        State s = STATES.get(p.getUUID());
        if (s == null) return;

        // While C is being cast, tick does nothing more in either branch. castingC is cleared only
        // by the scheduled task.
        if (s.castingC) {
            if (p.level().getGameTime() < s.cLockUntil) return;
            return;
        }

        if (!s.charging) return;
        // Ends the charge if the player died or is no longer this character.
        if (!p.isAlive() || !p.hasData(ModAttachments.CHARACTER.get())
                || p.getData(ModAttachments.CHARACTER.get()).character != CharacterType.SPIRIT_CRUSHER) {
            stopCharge(p, s);
            return;
        }
        if (!isSprintAvailable(p)) {
            stopCharge(p, s);
            return;
        }

        p.setJumping(false);
        p.setNoGravity(false);
        s.chargeTicks++;
        boolean upgradedCharge = hasAghanim(p, com.example.magicalcharacters.effect.ModEffects.AGHANIM_BLESSING.get());
        boolean bulldoze = s.bulldozeUntil > p.level().getGameTime();
        // The doubling needs both the blessing and an open X window. Then the cap becomes 5.0 and
        // the step doubles. Example: with acceleration 0.001 and no doubling, getting from 0.08 to
        // 2.5 takes (2.5 − 0.08) / 0.001 = 2420 ticks.
        double multiplier = upgradedCharge && bulldoze ? 2.0D : 1.0D;

        s.speed = Math.min(MAX_SPEED * multiplier, s.speed + acceleration * multiplier);
        Vec3 look = p.getLookAngle();
        Vec3 horizontalLook = new Vec3(look.x, 0.0D, look.z);
        // The direction follows the horizontal look on each tick. Looking straight up or down
        // keeps the previous direction.
        if (horizontalLook.lengthSqr() > 1.0E-6) {
            s.direction = horizontalLook.normalize();
        } else if (s.direction.lengthSqr() <= 1.0E-6) {
            s.direction = new Vec3(0.0D, 0.0D, 1.0D);
        }

        ServerLevel level = (ServerLevel) p.level();
        Vec3 forward = s.direction.scale(s.speed);
        sendChargeState(p, true, s.speed);

        // The box covers this tick's whole path plus a 0.18 margin, so a fast charge cannot pass
        // through a target between ticks. The closest entity by squared distance takes one impact,
        // and the charge ends.
        AABB sweep = p.getBoundingBox().expandTowards(forward).inflate(0.18);
        LivingEntity hit = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, sweep, e -> e != p && !e.isAlliedTo(p))) {
            double distance = p.distanceToSqr(e);
            if (distance < bestDistance) {
                bestDistance = distance;
                hit = e;
            }
        }
        if (hit != null) {
            impact(p, hit, s.direction, s.speed, upgradedCharge && bulldoze);
            stopCharge(p, s);
            return;
        }

        // A horizontal-only probe. If the shifted box fits, the full forward vector is applied
        // below; its y is 0, so gravity is left to vanilla motion.
        AABB targetBox = p.getBoundingBox().move(forward.x, 0.0D, forward.z);
        boolean directFree = level.noCollision(p, targetBox);

        Vec3 move = forward;
        boolean movementAlreadyResolved = false;
        if (directFree) {
            s.blockedTicks = 0;
        } else {
            // Blocked: it first tries to climb by teleporting to a supported spot. If none exists,
            // it falls back to a vanilla collision move and measures how far it really got.
            Vec3 stepTarget = findChargeStepTarget(p, level, forward);
            if (stepTarget != null) {
                p.teleportTo(stepTarget.x, stepTarget.y, stepTarget.z);
                p.fallDistance = 0.0F;
                p.setDeltaMovement(new Vec3(0.0D, 0.0D, 0.0D));
                p.hasImpulse = true;
                s.chargePosition = p.position();
                s.blockedTicks = 0;
                movementAlreadyResolved = true;
                move = Vec3.ZERO;
            } else {
                Vec3 beforeResolve = p.position();
                p.move(MoverType.SELF, forward);
                Vec3 resolved = p.position().subtract(beforeResolve);
                // Dot product of the actual horizontal displacement with the charge direction.
                // Sliding along a wall yields little or no progress here.
                double forwardProgress = resolved.x * s.direction.x + resolved.z * s.direction.z;
                if (forwardProgress > 0.015) {
                    s.blockedTicks = 0;
                    movementAlreadyResolved = true;
                    move = Vec3.ZERO;
                } else {
                    // The first three blocked ticks in a row only hold position, and the fourth
                    // ends the charge.
                    s.blockedTicks++;
                    if (s.blockedTicks < 4) {
                        s.chargePosition = p.position();
                        return;
                    }
                    stopCharge(p, s);
                    return;
                }
            }
        }

        // Skipped when a step teleport or the fallback move has already moved the player this
        // tick, so the player is never moved twice.
        if (!movementAlreadyResolved) {
            p.move(MoverType.SELF, move);
        }

        Vec3 afterAbilityVelocity = p.getDeltaMovement();
        // Removes any horizontal velocity left by the move so vanilla physics add no drift, and
        // keeps vertical velocity for gravity.
        p.setDeltaMovement(new Vec3(0.0D, afterAbilityVelocity.y, 0.0D));
        p.hasImpulse = true;
        s.chargePosition = p.position();

        // A second check after moving catches entities that the earlier sweep missed. The loop
        // body returns on the first element, so at most one target is hit.
        AABB afterMove = p.getBoundingBox().inflate(0.12);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, afterMove, e -> e != p && !e.isAlliedTo(p))) {
            impact(p, e, s.direction, s.speed, upgradedCharge && bulldoze);
            stopCharge(p, s);
            return;
        }

        // Particles appear every other tick, with the cloud placed 0.75 blocks behind the player
        // along the charge direction.
        if (p.tickCount % 2 == 0) {
            level.sendParticles(new DustParticleOptions(new Vector3f(0.55f, 0.75f, 1.0f), 1.0f), p.getX(), p.getY() + 0.65, p.getZ(), 5, 0.2, 0.2, 0.2, 0.03);
            level.sendParticles(ParticleTypes.CLOUD, p.getX() - s.direction.x * 0.75, p.getY() + 0.45, p.getZ() - s.direction.z * 0.75, 2, 0.15, 0.10, 0.15, 0.02);
        }
    }

    // Looks for a raised free spot with ground right beneath it, so the charge can climb up to 3 blocks.
    private static Vec3 findChargeStepTarget(ServerPlayer p, ServerLevel level, Vec3 horizontalMove) {
        // Tries rises in 0.05 steps, about 60 candidates, and returns the lowest one that fits.
        // The 3.0001 bound lets the 3.0 step pass despite rounding from the repeated additions. A
        // candidate also needs some block collision within 0.08 below it.
        for (double rise = 0.05; rise <= 3.0001D; rise += 0.05D) {
            AABB candidateBox = p.getBoundingBox().move(horizontalMove.x, rise, horizontalMove.z);
            if (!level.noCollision(p, candidateBox)) continue;
            AABB supportBox = candidateBox.move(0.0D, -0.08D, 0.0D);
            if (!level.getBlockCollisions(p, supportBox).iterator().hasNext()) continue;
            return new Vec3(p.getX() + horizontalMove.x, p.getY() + rise, p.getZ() + horizontalMove.z);
        }
        return null;
    }

    /**
     * The movement factor scales the speed attribute so that 0.10 maps to 1. Damage is 5 + 7v +
     * 1.2v². Example: v = 1.0 gives 5 + 7 + 1.2 = 13.2, and an open X window doubles that to 26.4,
     * whether or not the blessing is active.
     */
    private static void impact(ServerPlayer p, LivingEntity target, Vec3 chargeDirection, double speed, boolean doubleSpeed) {
        double movementFactor = p.getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.10;
        // A NaN, infinite or non-positive attribute falls back to a factor of 1.
        if (!Double.isFinite(movementFactor) || movementFactor <= 0.0) {
            movementFactor = 1.0;
        }
        double effectiveSpeed = Math.max(0.0, speed) * movementFactor;
        float damage = (float) (5.0 + effectiveSpeed * 7.0 + effectiveSpeed * effectiveSpeed * 1.2);
        boolean bulldozeActive = state(p).bulldozeUntil > p.level().getGameTime();
        if (bulldozeActive) damage *= 2.0F;
        target.hurt(p.damageSources().playerAttack(p), damage);
        // A zero-length direction falls back to +Z, so the push always has a direction.
        Vec3 dir = chargeDirection.lengthSqr() > 1.0E-6 ? chargeDirection.normalize() : new Vec3(0.0D, 0.0D, 1.0D);
        target.push(dir.x * 0.55, 0.10, dir.z * 0.55);
        target.hurtMarked = true;
        ServerLevel level = (ServerLevel) p.level();
        level.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY() + 0.7, target.getZ(), 2, 0.15, 0.15, 0.15, 0.02);
        level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.5f, 0.7f);
    }

    /**
     * Returns early unless charging, so reset, preTick and tick can each call it without stamping
     * the cooldown twice. Stamping here makes the Z cooldown start when the charge ends.
     */
    private static void stopCharge(ServerPlayer p, State s) {
        if (!s.charging) return;
        s.charging = false;
        s.blockedTicks = 0;
        s.chargePosition = null;
        startCooldown(p, 'Z');
        p.setNoGravity(false);
        p.setSprinting(false);
        Vec3 velocity = p.getDeltaMovement();
        p.setDeltaMovement(new Vec3(0.0D, velocity.y, 0.0D));
        p.hurtMarked = true;
        sendChargeState(p, false, 0.0);
    }

    /**
     * Speed is sent clamped to zero or more, and forced to 0 when the charge is inactive.
     */
    private static void sendChargeState(ServerPlayer p, boolean active, double speed) {
        PacketDistributor.sendToPlayer(p, new SpiritCrusherChargeStatePacket(active, active ? Math.max(0.0, speed) : 0.0));
    }

    /**
     * True only while C is being cast, and only if the blessing was active when the cast began.
     */
    public static boolean isCastingC(ServerPlayer p) {
        State s = STATES.get(p.getUUID());
        return s != null && s.castingC && s.cBlessingInvulnerability;
    }

    /**
     * Adds 25% to any damage whose source entity is the player while the post-C window is open;
     * for example, 8 becomes 10.
     */
    public static void modifyOutgoingDamage(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        State s = STATES.get(player.getUUID());
        if (s != null && player.level().getGameTime() < s.postCDamageBoostUntil) {
            event.setNewDamage(event.getNewDamage() * 1.25F);
        }
    }

    /**
     * With the shard active and an empty main hand, punching a non-allied Mob freezes its AI for 6
     * ticks. Repeated punches only push the end time later, and the lock keeps the previousNoAi
     * captured by the first punch.
     */
    public static void onAttackEntity(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.hasData(com.example.magicalcharacters.attachment.ModAttachments.CHARACTER.get())
                || player.getData(com.example.magicalcharacters.attachment.ModAttachments.CHARACTER.get()).character != com.example.magicalcharacters.character.CharacterType.SPIRIT_CRUSHER) return;
        if (!hasAghanim(player, com.example.magicalcharacters.effect.ModEffects.AGHANIM_SHARD.get())) return;
        if (!player.getMainHandItem().isEmpty()) return;
        if (!(event.getTarget() instanceof Mob mob)) return;
        if (mob.isAlliedTo(player)) return;

        long restoreAt = player.level().getGameTime() + 6L;
        UUID targetId = mob.getUUID();
        // Captured on every qualifying attack but used only when a new lock is created.
        boolean originalNoAi = ShadowShamanSkillHandler.captureTransientOriginalNoAi(mob);
        NoAiLock lock = NO_AI_LOCKS.get(targetId);
        if (lock == null) {
            lock = new NoAiLock(originalNoAi, restoreAt);
            NO_AI_LOCKS.put(targetId, lock);
        } else if (restoreAt > lock.until) {
            lock.until = restoreAt;
        }
        mob.setNoAi(true);
    }

    /**
     * Invulnerable abilities always allow sprinting. Otherwise the food level must be above 6.
     */
    private static boolean isSprintAvailable(ServerPlayer p) {
        if (p.getAbilities().invulnerable) return true;
        return p.getFoodData().getFoodLevel() > 6;
    }

    /**
     * Keeps entities whose eye lies ahead within maxDistance along the look and no more than √2.5
     * ≈ 1.58 blocks off the look line, then picks the nearest by squared eye distance. best starts
     * at maxDistance², so anything farther is excluded. The inflated box is only a rough first
     * filter.
     */
    private static LivingEntity findTarget(ServerPlayer p, double maxDistance) {
        ServerLevel level = (ServerLevel) p.level();
        Vec3 start = p.getEyePosition(1.0F);
        Vec3 look = p.getLookAngle().normalize();
        AABB box = p.getBoundingBox().expandTowards(look.scale(maxDistance)).inflate(1.25D);
        LivingEntity closest = null;
        double best = maxDistance * maxDistance;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, x -> x != p && !x.isAlliedTo(p))) {
            Vec3 to = e.getEyePosition(1.0F).subtract(start);
            double forward = to.dot(look);
            if (forward < 0 || forward > maxDistance) continue;
            double sideways = to.subtract(look.scale(forward)).lengthSqr();
            if (sideways > 2.5) continue;
            double ds = to.lengthSqr();
            if (ds < best) {
                best = ds;
                closest = e;
            }
        }
        return closest;
    }


    /**
     * Runs on each player's tick and walks the shared map in this player's level. Until a lock
     * expires, setNoAi(true) is applied again on every pass, so other code cannot release the mob
     * early.
     */
    private static void tickNoAiLocks(ServerPlayer p) {
        if (NO_AI_LOCKS.isEmpty()) return;
        long now = p.level().getGameTime();
        Iterator<Map.Entry<UUID, NoAiLock>> iterator = NO_AI_LOCKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, NoAiLock> entry = iterator.next();
            UUID targetId = entry.getKey();
            NoAiLock lock = entry.getValue();
            Entity entity = p.serverLevel().getEntity(targetId);
            // A mob missing from this player's level (another level, an unloaded chunk) keeps its
            // lock until a tick finds it again; locks on non-Mobs or dead ones are dropped without
            // restoring anything.
            if (entity == null) continue;
            if (!(entity instanceof Mob mob) || !mob.isAlive()) {
                iterator.remove();
                continue;
            }
            // On expiry the entry is removed before the captured previousNoAi flag is passed back
            // to restore the mob.
            if (now >= lock.until) {
                iterator.remove();
                ShadowShamanSkillHandler.restoreTransientNoAiIfFree(mob, lock.previousNoAi);
                continue;
            }
            mob.setNoAi(true);
        }
    }

    private static void sendCLockState(ServerPlayer p, boolean active) {
        PacketDistributor.sendToPlayer(p, new com.example.magicalcharacters.network.SpiritCrusherCLockPacket(active));
    }

    /**
     * Wraps the plain MobEffect as a registry holder, which hasEffect requires.
     */
    private static boolean hasAghanim(ServerPlayer p, net.minecraft.world.effect.MobEffect effect) {
        return p.hasEffect(net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect));
    }

    /**
     * True for as long as a lock entry exists, including entries waiting for a mob that is not
     * currently found.
     */
    public static boolean isHandStunned(Mob mob) {
        return mob != null && NO_AI_LOCKS.containsKey(mob.getUUID());
    }

    /**
     * previousNoAi is fixed when the lock is created, while until can move later with repeated
     * punches.
     */
    private static final class NoAiLock {
        private final boolean previousNoAi;
        private long until;

        private NoAiLock(boolean previousNoAi, long until) {
            this.previousNoAi = previousNoAi;
            this.until = until;
        }
    }

    /**
     * Per-player skill state. Every time field holds a level game-time tick value.
     */
    private static final class State {
        private boolean charging;
        private int chargeTicks;
        private double speed;
        private Vec3 direction = Vec3.ZERO;
        private Vec3 chargePosition;
        private double chargeBaseY;
        private long bulldozeUntil;
        private boolean bulldozeBonus;
        private int blockedTicks;
        private boolean castingC;
        private boolean cBlessingInvulnerability;
        private long postCDamageBoostUntil;
        private long cLockUntil;
        private Vec3 cLockPosition = Vec3.ZERO;
        private float cLockYaw;
        private float cLockPitch;
        private final Set<UUID> hitEntities = new HashSet<>();
    }
}
