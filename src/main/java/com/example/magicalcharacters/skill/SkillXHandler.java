/*
 * Runs the X skill: Spirit Crusher and Shadow Shaman players are passed to their own handlers, and
 * a Heart Collector casts Crimson Seal. A cast marks the seal active in the CRIMSON_SEAL
 * attachment and records its end time in SEAL_UNTIL, and with Aghanim Shard it also grants
 * Regeneration for the seal's duration. onLivingDamage consumes the seal on the player's next hit
 * if both records are still valid, giving the target Bleeding. Otherwise it clears the seal state.
 */
package com.example.magicalcharacters.skill;

import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.CrimsonSealData;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.network.CooldownNotifyPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public class SkillXHandler {

    /**
     * 160 ticks is 8 seconds. This value is also the seal's duration and the Shard regeneration's
     * length.
     */
    private static final int COOLDOWN_TICKS = 160;
    /**
     * Maps a player UUID to the game time when that player's seal ends. This static map is
     * separate from the attachment flag, and the seal fires only when both say it is live.
     */
    private static final Map<UUID, Long> SEAL_UNTIL = new ConcurrentHashMap<>();

    private static final int DEFAULT_SHARD_REGEN_AMPLIFIER = 0;
    /**
     * The amplifier is clamped to 0–9, where 0 is Regeneration level I. The default setter also
     * resets the current value.
     */
    private static volatile int defaultShardRegenAmplifier = DEFAULT_SHARD_REGEN_AMPLIFIER;
    private static volatile int shardRegenAmplifier = DEFAULT_SHARD_REGEN_AMPLIFIER;

    public static void setShardRegenAmplifier(int value) {
        shardRegenAmplifier = Math.max(0, Math.min(9, value));
    }

    public static int getShardRegenAmplifier() {
        return shardRegenAmplifier;
    }

    public static void setDefaultShardRegenAmplifier(int value) {
        defaultShardRegenAmplifier = Math.max(0, Math.min(9, value));
        shardRegenAmplifier = defaultShardRegenAmplifier;
    }

    public static int getDefaultShardRegenAmplifier() {
        return defaultShardRegenAmplifier;
    }

    public static void activate(ServerPlayer player) {
        if (player.hasData(ModAttachments.CHARACTER.get())
                && player.getData(ModAttachments.CHARACTER.get()).character
                == CharacterType.SPIRIT_CRUSHER) {
            SpiritCrusherSkillHandler.x(player);
            return;
        }
        if (player.hasData(ModAttachments.CHARACTER.get())
                && player.getData(ModAttachments.CHARACTER.get()).character
                == CharacterType.SHADOW_SHAMAN) {
            ShadowShamanSkillHandler.x(player);
            return;
        }
        // Heart Collector の Crimson Seal 処理
        if (!player.hasData(ModAttachments.CHARACTER.get())
                || player.getData(ModAttachments.CHARACTER.get()).character
                != CharacterType.HEART_COLLECTOR) return;

        PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
        long now = player.level().getGameTime();
        // Same cooldown logic as skill C: skillX holds the last cast time, and the game rule can
        // force remaining to 0.
        long elapsed = now - cd.skillX;
        long remaining = COOLDOWN_TICKS - elapsed;

        if (!player.level().getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN))
            remaining = 0;

        if (remaining > 0) {
            PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket("X", (int) Math.ceil(remaining / 20.0)));
            return;
        }

        cd.skillX = now;
        player.setData(ModAttachments.COOLDOWNS.get(), cd);

        player.setData(ModAttachments.CRIMSON_SEAL.get(), new CrimsonSealData(true));
        // Example: a cast at tick 1000 stays valid through tick 1159. At 1160, now >= until, so
        // the seal expires.
        SEAL_UNTIL.put(player.getUUID(), now + COOLDOWN_TICKS);

        if (player.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get()))) {
            // The effect is not ambient and shows particles.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, COOLDOWN_TICKS, shardRegenAmplifier, false, true));
        }

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GRINDSTONE_USE, SoundSource.PLAYERS, 1F, 1F);
        if (player.level() instanceof ServerLevel level) {
            for (int i = 0; i < 10; i++) {
                level.sendParticles(
                        new DustParticleOptions(new Vector3f(0.6F, 0.0F, 0.0F), 0.8F),
                        player.getX(), player.getY() + 1.0, player.getZ(),
                        1, 0.3, 0.5, 0.3, 0.01
                );
            }
        }
    }

    /**
     * Runs only when the damage's causing entity is a server player, and it reacts to any damage
     * that player deals, not only melee.
     */
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;

        CrimsonSealData sd = player.getData(ModAttachments.CRIMSON_SEAL.get());
        long now = player.level().getGameTime();
        Long until = SEAL_UNTIL.get(player.getUUID());
        // Any expired, missing or inactive seal is cleared here. This also removes every
        // Regeneration effect the player has, whatever its source.
        if (!sd.active || until == null || now >= until) {
            if (sd.active) player.setData(ModAttachments.CRIMSON_SEAL.get(), new CrimsonSealData(false));
            player.removeEffect(MobEffects.REGENERATION);
            SEAL_UNTIL.remove(player.getUUID());
            return;
        }

        if (!(event.getEntity() instanceof LivingEntity target)) return;

        // The first valid hit uses up the seal: the flag, the Regeneration and the map entry are
        // cleared before Bleeding is applied.
        player.setData(ModAttachments.CRIMSON_SEAL.get(), new CrimsonSealData(false));
        player.removeEffect(MobEffects.REGENERATION);
        SEAL_UNTIL.remove(player.getUUID());

        // 対象に出血を 10 秒付与する
        Holder<MobEffect> bleedingHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(MagicalCharactersMod.BLEEDING.get());
        // Bleeding is applied at amplifier 0.
        target.addEffect(new MobEffectInstance(bleedingHolder, 200, 0));

        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.ENCHANTED_HIT,
                    target.getX(), target.getY() + target.getBbHeight() / 2.0F, target.getZ(),
                    15, 0.3, 0.3, 0.3, 0.5);
        }
        player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS, 1F, 0.8F);
    }

    public static void tickCooldowns(ServerPlayer player) {
    }
}
