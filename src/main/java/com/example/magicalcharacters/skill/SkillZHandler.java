package com.example.magicalcharacters.skill;

import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.network.CooldownNotifyPacket;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Handles the Z skill. Heart Collector's stored hearts live only in a permanent MAX_HEALTH
 * modifier, so the modifier is the single source of the count.
 */
public class SkillZHandler {
    private static final ResourceLocation HEALTH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "skillz_health");
    private static final int COOLDOWN_TICKS = 100; // 5 seconds
    private static final int DEFAULT_MAX_STORED_HEARTS = 256; // 256 hearts max from Heart Collector

    // Configurable max stored hearts
    private static volatile int defaultMaxStoredHearts = DEFAULT_MAX_STORED_HEARTS;
    /**
     * Both limits stay within 1..256 because every setter goes through the clamp. The volatile
     * fields let a change from another thread be seen by the game thread.
     */
    private static volatile int maxStoredHearts = DEFAULT_MAX_STORED_HEARTS;

    public static void setMaxStoredHearts(int value) {
        maxStoredHearts = clampMaxStoredHearts(value);
    }

    public static int getMaxStoredHearts() {
        return maxStoredHearts;
    }

    /**
     * Resets the live limit to the new default, so any earlier setMaxStoredHearts override is
     * lost.
     */
    public static void setDefaultMaxStoredHearts(int value) {
        defaultMaxStoredHearts = clampMaxStoredHearts(value);
        maxStoredHearts = defaultMaxStoredHearts;
    }

    public static int getDefaultMaxStoredHearts() {
        return defaultMaxStoredHearts;
    }

    private static int clampMaxStoredHearts(int value) {
        return Math.max(1, Math.min(256, value));
    }

    /**
     * Get current stored hearts from player's health modifier
     */
    public static int getStoredHearts(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null)
            return 0;

        AttributeModifier modifier = attr.getModifier(HEALTH_MODIFIER_ID);
        if (modifier == null)
            return 0;

        // The modifier adds health points, and two points make one heart. For example, 13.0
        // becomes 6 hearts. The result is clamped to 0..maxStoredHearts, so lowering the limit
        // hides hearts without removing them.
        return Math.min(maxStoredHearts, Math.max(0, (int) Math.floor(modifier.amount() / 2.0)));
    }

    /**
     * Called from event handler on LivingDamageEvent.Pre.
     * Adds extra damage when player has Aghanim's Shard for each 5 stored hearts.
     */
    public static void modifyMeleeDamage(LivingDamageEvent.Pre event) {
        // Runs on LivingDamageEvent.Pre. It adds a flat bonus before vanilla damage reduction is
        // applied.
        if (!(event.getEntity() instanceof LivingEntity))
            return;

        var sourceEntity = event.getSource().getEntity();
        if (!(sourceEntity instanceof ServerPlayer player))
            return;

        // Direct-entity must be the player to ensure this is melee/attack (not
        // projectile/magic)
        var direct = event.getSource().getDirectEntity();
        if (direct != player)
            return;

        // Only apply to Heart Collector
        if (!player.hasData(ModAttachments.CHARACTER.get()) ||
                player.getData(ModAttachments.CHARACTER.get()).character != CharacterType.HEART_COLLECTOR) {
            return;
        }

        // Require Aghanim's Shard
        if (!player.hasEffect(BuiltInRegistries.MOB_EFFECT
                .wrapAsHolder(ModEffects.AGHANIM_SHARD.get()))) {
            return;
        }

        int storedHearts = getStoredHearts(player);
        // Bonus: +1 damage per 5 stored hearts
        int bonusDamage = storedHearts / 5;
        if (bonusDamage <= 0)
            return;

        event.setNewDamage(event.getNewDamage() + bonusDamage);
    }

    /**
     * Spirit Crusher and Shadow Shaman hand off to their own handlers. A player with no character
     * attachment is refused, like any character other than Heart Collector.
     */
    public static void activate(ServerPlayer player) {
        // Check if player has Spirit Crusher character
        if (player.hasData(ModAttachments.CHARACTER.get()) &&
                player.getData(ModAttachments.CHARACTER.get()).character == CharacterType.SPIRIT_CRUSHER) {
            // Use Spirit Crusher skill
            SpiritCrusherSkillHandler.z(player);
            return;
        }

        // Check if player has Shadow Shaman character
        if (player.hasData(ModAttachments.CHARACTER.get()) &&
                player.getData(ModAttachments.CHARACTER.get()).character == CharacterType.SHADOW_SHAMAN) {
            // Use Shadow Shaman skill
            ShadowShamanSkillHandler.z(player);
            return;
        }

        // Otherwise, default behavior (Heart Collector)
        if (!player.hasData(ModAttachments.CHARACTER.get()) ||
                player.getData(ModAttachments.CHARACTER.get()).character != CharacterType.HEART_COLLECTOR) {
            return;
        }

        PlayerCooldownData cooldowns = player.getData(ModAttachments.COOLDOWNS.get());
        long currentTime = player.level().getGameTime();
        // At 20 ticks per second, 100 ticks is 5 seconds. With skillZ left at 0 on first use, the
        // elapsed time is large, so the skill is ready at once.
        long timeElapsed = currentTime - cooldowns.skillZ;
        long remaining = COOLDOWN_TICKS - timeElapsed;

        // If global cooldowns are disabled, treat remaining cooldown as 0 for all
        // players
        if (!player.level().getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN)) {
            remaining = 0L;
        }

        if (remaining > 0L) {
            PacketDistributor.sendToPlayer(player,
                    new CooldownNotifyPacket("Z", (int) Math.ceil(remaining / 20.0)));
            return;
        }

        // Require more than 2 health (1 heart) to avoid dying
        if (player.getHealth() <= 2.0f) {
            return; // Cannot use Z without dying
        }

        // Deal 1 heart (2 health) of damage to caster
        player.hurt(new DamageSource(
                player.level().registryAccess()
                        .registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(DamageTypes.GENERIC),
                player, null), 2.0f);

        // The cooldown starts only after the self-damage, so a refused cast costs nothing.
        cooldowns.skillZ = currentTime;
        player.setData(ModAttachments.COOLDOWNS.get(), cooldowns);

        // Sound for skill activation
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.0f, 0.5f);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.0f, 0.7f);

        // Shoot dark red projectile - only one target
        Vec3 look = player.getLookAngle();
        Vec3 start = player.getEyePosition(1.0f);
        // The search box spans 10 blocks along the look direction, widened by 0.5. Hits are chosen
        // by box overlap, not by a true ray test, and the nearest living, pickable entity wins.
        Vec3 end = start.add(look.scale(10));

        Entity target = null;
        double closestDist = Double.MAX_VALUE;

        // Find the closest entity in the path
        AABB pathBox = new AABB(start, end).inflate(0.5);
        for (Entity entity : player.level().getEntities(player, pathBox)) {
            if (entity instanceof LivingEntity && entity.isPickable()) {
                // Squared distance from the eye to the entity's feet is enough to compare entities
                // and avoids a square root.
                double dist = start.distanceToSqr(entity.position());
                if (dist < closestDist) {
                    closestDist = dist;
                    target = entity;
                }
            }
        }

        // Draw particle trail
        ServerLevel serverLevel = (ServerLevel) player.level();
        // 20 steps of 0.5 draw particles over the same 10 blocks the search covers.
        for (int i = 0; i < 20; i++) {
            Vec3 pos = start.add(look.scale(i * 0.5));
            serverLevel.sendParticles(
                    new DustParticleOptions(new Vector3f(0.4f, 0.0f, 0.0f), 1.0f),
                    pos.x, pos.y, pos.z,
                    5, 0.1, 0.1, 0.1, 0.01);
        }

        // Apply effects to target
        if (target instanceof LivingEntity livingTarget) {
            // Read before the heart is added, so this cast's bonus and cap check use the count
            // from before the gain.
            int storedHearts = getStoredHearts(player);
            // Base magic damage 2 hearts (4 damage)
            boolean hasAghanim = hasEffect(player, ModEffects.AGHANIM_SHARD.get());
            // With the shard, every 10 stored hearts add +1 on top of the base 4. For example, 35
            // hearts give 7 damage.
            int zBonus = hasAghanim ? (storedHearts / 10) : 0;
            float magicDamage = 4.0f + zBonus;
            // Deal magic damage
            livingTarget.hurt(new DamageSource(
                    player.level().registryAccess()
                            .registryOrThrow(Registries.DAMAGE_TYPE)
                            .getHolderOrThrow(DamageTypes.MAGIC),
                    player, player), magicDamage);

            // Add 1 heart (2 health) max health to caster, capped by max stored hearts
            if (storedHearts < maxStoredHearts) {
                AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
                if (attr != null) {
                    AttributeModifier currentModifier = attr.getModifier(HEALTH_MODIFIER_ID);
                    double currentBonus = currentModifier != null ? currentModifier.amount() : 0.0;
                    attr.removeModifier(HEALTH_MODIFIER_ID);
                    attr.addPermanentModifier(new AttributeModifier(
                            HEALTH_MODIFIER_ID,
                            Math.min(maxStoredHearts * 2.0, currentBonus + 2.0),
                            AttributeModifier.Operation.ADD_VALUE));
                }
            }

            // Visual effect on target
            serverLevel.sendParticles(
                    ParticleTypes.ITEM_SLIME,
                    target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(),
                    20, 0.3, 0.3, 0.3, 0.1);

            player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    public static void tickCooldowns(ServerPlayer player) {
    }

    private static boolean hasEffect(ServerPlayer player, MobEffect effect) {
        return player.hasEffect(
                BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect));
    }
}
