/*
 * Runs the C skill: Spirit Crusher and Shadow Shaman players are passed to their own handlers, and
 * a Heart Collector casts a requiem. The requiem checks the cooldown, strips effects other than
 * the two Aghanim ones, lowers health, and sends souls outward in an even horizontal ring. Outward
 * damage comes from scheduled tasks that move a hit point along each direction at soul speed, and
 * each direction remembers the entity IDs it has already hit. With Aghanim Blessing, returning
 * souls fly back toward the player, and when they finish the cooldown is cleared. The trail length
 * and width values are clamped visual settings that the hit logic never reads.
 */
package com.example.magicalcharacters.skill;

import com.example.magicalcharacters.DelayedTaskManager;
import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.RequiemSoulEntity;
import com.example.magicalcharacters.network.CooldownNotifyPacket;
import com.example.magicalcharacters.particle.ModParticles;
import com.example.magicalcharacters.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class SkillCHandler {

    /**
     * At 20 ticks per second this is 30 seconds.
     */
    private static final int COOLDOWN_TICKS = 600;
    private static final float BASE_DAMAGE = 5.0F;

    /**
     * Blocks per tick. At 0.60 the hit point reaches MAX_DIST (15) at tick 25, which is the
     * halfTime used below (25 * 0.6 = 15).
     */
    private static final double SOUL_SPEED = 0.60;
    private static final double MAX_DIST = 15.0;

    // ── Trail visual settings ────────────────────────────────────────────────
    // 見た目用の Soul 列の長さ・太さ。当たり判定には使わない。
    private static final double DEFAULT_TRAIL_LENGTH = 14.5;
    private static final double DEFAULT_TRAIL_WIDTH = 1.0;

    /**
     * Each setting keeps a default and a current value. The default setters also reset the current
     * value, while the plain setters change only the current value.
     */
    private static volatile double defaultTrailLength = DEFAULT_TRAIL_LENGTH;
    private static volatile double clientTrailLength = DEFAULT_TRAIL_LENGTH;
    private static volatile double defaultTrailWidth = DEFAULT_TRAIL_WIDTH;
    private static volatile double clientTrailWidth = DEFAULT_TRAIL_WIDTH;

    public static void setTrailLength(double value) {
        clientTrailLength = clampTrailLength(value);
    }

    public static double getTrailLength() {
        return clientTrailLength;
    }

    public static void setDefaultTrailLength(double value) {
        defaultTrailLength = clampTrailLength(value);
        clientTrailLength = defaultTrailLength;
    }

    public static double getDefaultTrailLength() {
        return defaultTrailLength;
    }

    public static void setTrailWidth(double value) {
        clientTrailWidth = clampTrailWidth(value);
    }

    public static double getTrailWidth() {
        return clientTrailWidth;
    }

    public static void setDefaultTrailWidth(double value) {
        defaultTrailWidth = clampTrailWidth(value);
        clientTrailWidth = defaultTrailWidth;
    }

    public static double getDefaultTrailWidth() {
        return defaultTrailWidth;
    }

    /**
     * Keeps the length between 0.05 and 20. For example, 25 becomes 20 and -1 becomes 0.05.
     */
    private static double clampTrailLength(double value) {
        return Math.max(0.05, Math.min(20.0, value));
    }

    /**
     * Keeps the width between 0.005 and 1.0.
     */
    private static double clampTrailWidth(double value) {
        return Math.max(0.005, Math.min(1.0, value));
    }

    public static void activate(ServerPlayer player) {
        if (player.hasData(ModAttachments.CHARACTER.get())
                && player.getData(ModAttachments.CHARACTER.get()).character
                == CharacterType.SPIRIT_CRUSHER) {
            SpiritCrusherSkillHandler.c(player);
            return;
        }
        if (player.hasData(ModAttachments.CHARACTER.get())
                && player.getData(ModAttachments.CHARACTER.get()).character
                == CharacterType.SHADOW_SHAMAN) {
            ShadowShamanSkillHandler.c(player);
            return;
        }
        // A player with no character data is rejected here too; only Heart Collector goes on.
        if (!player.hasData(ModAttachments.CHARACTER.get())
                || player.getData(ModAttachments.CHARACTER.get()).character
                != CharacterType.HEART_COLLECTOR) return;

        PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
        long now = player.level().getGameTime();
        // cd.skillC holds the game time of the last cast. When the cooldown game rule is off,
        // remaining is forced to 0 so the cast always proceeds.
        long elapsed = now - cd.skillC;
        long remaining = COOLDOWN_TICKS - elapsed;

        if (!player.level().getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN))
            remaining = 0;

        if (remaining > 0) {
            // Remaining ticks are shown as whole seconds, rounded up. For example, 41 ticks gives
            // ceil(2.05) = 3.
            PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket("C", (int) Math.ceil(remaining / 20.0)));
            return;
        }

        // The cooldown is stamped before any effect runs, and setData stores the changed data back
        // on the player.
        cd.skillC = now;
        player.setData(ModAttachments.COOLDOWNS.get(), cd);

        float currentHealth = player.getHealth();
        float currentAbsorption = player.getAbsorptionAmount();

        boolean hasShard = hasEffect(player, ModEffects.AGHANIM_SHARD.get());
        boolean hasBlessing = hasEffect(player, ModEffects.AGHANIM_BLESSING.get());

        // Without Blessing, health drops to 1. With Blessing, it drops to half, but never below 1.
        // Absorption counts as consumed as well. Example: 20 health and 4 absorption with Blessing
        // gives a target of 10 and consumes 20 + 4 - 10 = 14. Without Blessing, the same player
        // consumes 23.
        float targetHealth = hasBlessing ? Math.max(1.0F, currentHealth * 0.5F) : 1.0F;
        float consumedHealth = Math.max(0.0F, currentHealth + currentAbsorption - targetHealth);

        Holder<MobEffect> shardHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get());
        Holder<MobEffect> blessingHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get());

        // Aghanim 系以外の効果をすべて解除する
        List<MobEffectInstance> active = new ArrayList<>(player.getActiveEffects());
        // The loop runs over a copy, so removeEffect does not change the collection being
        // iterated.
        for (MobEffectInstance effect : active) {
            Holder<MobEffect> holder = effect.getEffect();
            if (!holder.equals(shardHolder) && !holder.equals(blessingHolder)) {
                player.removeEffect(holder);
            }
        }
        player.setHealth(Math.min(currentHealth, targetHealth));
        player.setAbsorptionAmount(0.0F);

        // Example: consumed 14 with Shard gives a bonus of 7, a total of 5 + 28 + 7 = 40, and 10
        // damage per outward hit. Without Shard the total is 33 and each hit deals 8.25.
        float shardBonus = hasShard ? consumedHealth / 2.0F : 0.0F;
        float totalBaseDamage = BASE_DAMAGE + (consumedHealth * 2.0F) + shardBonus;
        float trailDamage = totalBaseDamage / 4.0F;

        ServerLevel level = (ServerLevel) player.level();
        Vec3 startPos = player.position().add(0, 0.3, 0);

        // 消費 HP 2 につき Soul 1 体。全方位へ均等に放出する。
        int leaderCount = Math.min(SkillZHandler.getMaxStoredHearts(), Math.max(0, (int) Math.ceil(consumedHealth / 2.0F)));
        Vec3[] directions = new Vec3[leaderCount];
        for (int i = 0; i < leaderCount; i++) {
            double angle = 2 * Math.PI * i / leaderCount;
            directions[i] = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        }
        // There is one hit set per direction, so an entity can be hurt by several directions but
        // only once by each.
        List<Set<Integer>> leaderHits = new ArrayList<>();
        for (int i = 0; i < leaderCount; i++) {
            leaderHits.add(new HashSet<>());
        }

        // Twenty heart particles are scattered within ±1 block on each axis around the start
        // point.
        for (int i = 0; i < 20; i++) {
            Vec3 offset = new Vec3((Math.random() - 0.5) * 2, (Math.random() - 0.5) * 2, (Math.random() - 0.5) * 2);
            level.sendParticles(ParticleTypes.HEART, startPos.x + offset.x, startPos.y + offset.y, startPos.z + offset.z, 1, 0, 0, 0, 0.1);
        }

        player.level().playSound(null, startPos.x, startPos.y, startPos.z,
                ModSounds.REQUIEM_HEARTBEAT.get(), SoundSource.PLAYERS, 2F, 1F);

        // Timeline: outward hits run on ticks 0 to 25, returning souls spawn at tick 35, and the
        // cooldown refresh runs at tick 63.
        int halfTime = 25;
        int returnStartTick = halfTime + 10;
        int requiemEndTick = returnStartTick + halfTime + 3;

        // Both possible lifetimes are at least 8, so follow-up smoke is always scheduled at ticks
        // 4 and 8.
        int soulLifetime = hasBlessing && leaderCount > 0 ? requiemEndTick : halfTime;
        spawnRequiemPlayerSmoke(level, player, 10);
        for (int smokeTick = 4; smokeTick <= Math.min(soulLifetime, 8); smokeTick += 4) {
            DelayedTaskManager.schedule(smokeTick, () -> {
                // The player may die or change level before the task runs.
                if (player.isAlive() && player.level() == level) {
                    spawnRequiemPlayerSmoke(level, player, 3);
                }
            });
        }

        if (leaderCount > 0) {
            for (int i = 0; i < leaderCount; i++) {
                // Outward souls are given 0 as their damage argument. Hits on the way out come
                // from the scheduled checks below.
                RequiemSoulEntity soul = new RequiemSoulEntity(ModEntities.REQUIEM_SOUL.get(), level);
                soul.setPos(startPos.x, startPos.y, startPos.z);
                soul.setup(directions[i], SOUL_SPEED, MAX_DIST, player.getId(), 0F, false, true, false);
                level.addFreshEntity(soul);
            }
        }

        // 外向きの Soul の当たり判定。各列は同じ相手に一度だけダメージを与える。
        for (int tick = 0; tick <= halfTime; tick++) {
            // The lambda needs an effectively final copy of the loop counter.
            final int elapsedTicks = tick;
            DelayedTaskManager.schedule(tick, () -> {
                if (!player.isAlive()) return;
                double currentDist = Math.min(elapsedTicks * SOUL_SPEED, MAX_DIST);

                for (int i = 0; i < leaderCount; i++) {
                    Vec3 dir = directions[i];
                    Vec3 center = startPos.add(dir.scale(currentDist));
                    checkAndDamage(level, player, center, trailDamage, leaderHits.get(i));
                    if (elapsedTicks % 4 == 0) spawnLight(level, center);
                }
            });
        }

        if (hasBlessing && leaderCount > 0) {
            // Return souls start 15 blocks out from where the player stands at tick 35, not from
            // the cast point. They move along the reversed direction and carry trailDamage
            // themselves, because no scheduled hit checks run for the return.
            DelayedTaskManager.schedule(returnStartTick, () -> {
                if (!player.isAlive()) return;

                Vec3 targetPos = player.position().add(0, 0.3, 0);

                for (int i = 0; i < leaderCount; i++) {
                    Vec3 dir = directions[i];

                    Vec3 spawnCenter = targetPos.add(dir.scale(MAX_DIST));
                    RequiemSoulEntity soul = new RequiemSoulEntity(ModEntities.REQUIEM_SOUL.get(), level);
                    soul.setPos(spawnCenter.x, spawnCenter.y, spawnCenter.z);
                    // 戻りの魂はプレイヤーへ向かって飛ぶ
                    soul.setup(dir.scale(-1), SOUL_SPEED, MAX_DIST, player.getId(), trailDamage, true, true, false);

                    level.addFreshEntity(soul);
                    spawnLight(level, spawnCenter);
                }
            });

            // 戻り完了時にクールダウンをリセットする
            DelayedTaskManager.schedule(requiemEndTick, () -> {
                if (player.isAlive() && player.level() == level) {
                    spawnRequiemPlayerSmoke(level, player, 12);

                    PlayerCooldownData refreshed = player.getData(ModAttachments.COOLDOWNS.get());
                    refreshed.skillC = level.getGameTime() - COOLDOWN_TICKS;
                    player.setData(ModAttachments.COOLDOWNS.get(), refreshed);
                    PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket("C", 0));
                }
            });
        }
    }

    /**
     * Places smoke at random points in a ring 0.18 to 0.76 blocks from the player, from 0.10 to
     * 1.65 blocks above the feet. The level and alive checks are repeated here for direct calls.
     */
    private static void spawnRequiemPlayerSmoke(ServerLevel level, ServerPlayer player, int count) {
        if (player.level() != level || !player.isAlive()) return;
        for (int i = 0; i < count; i++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
            double radius = 0.18 + player.getRandom().nextDouble() * 0.58;
            double x = player.getX() + Math.cos(angle) * radius;
            double y = player.getY() + 0.10 + player.getRandom().nextDouble() * 1.55;
            double z = player.getZ() + Math.sin(angle) * radius;
            level.sendParticles(ModParticles.REQUIEM_BLACK_SMOKE.get(), x, y, z, 1, 0.05, 0.08, 0.05, 0.006);
        }
    }

    /**
     * Puts a level-15 light block only into air, then removes it after 4 ticks if a light block is
     * still there. Non-air blocks, including a light placed by an earlier tick, are left
     * untouched.
     */
    private static void spawnLight(ServerLevel level, Vec3 pos) {
        BlockPos blockPos = BlockPos.containing(pos.x, pos.y, pos.z);
        BlockState state = level.getBlockState(blockPos);
        if (state.isAir()) {
            BlockState lightState = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15);
            level.setBlock(blockPos, lightState, Block.UPDATE_ALL);
            DelayedTaskManager.schedule(4, () -> {
                if (level.getBlockState(blockPos).is(Blocks.LIGHT)) {
                    level.setBlock(blockPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            });
        }
    }

    /**
     * The box is a 1.6-block cube centred on pos, and the caster is excluded from the search. An
     * ID is added to hitSet before hurt is called, and each hit uses magic damage.
     */
    private static void checkAndDamage(ServerLevel level, ServerPlayer player, Vec3 pos, float damage, Set<Integer> hitSet) {
        AABB box = new AABB(pos.x - 0.8, pos.y - 0.8, pos.z - 0.8, pos.x + 0.8, pos.y + 0.8, pos.z + 0.8);
        for (Entity entity : level.getEntities(player, box, e -> e instanceof LivingEntity)) {
            if (!hitSet.contains(entity.getId())) {
                hitSet.add(entity.getId());
                ((LivingEntity) entity).hurt(player.damageSources().magic(), damage);
            }
        }
    }

    private static boolean hasEffect(ServerPlayer player, MobEffect effect) {
        Holder<MobEffect> holder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
        return player.hasEffect(holder);
    }

    public static void tickCooldowns(ServerPlayer player) {}
}
