package com.example.magicalcharacters.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Harmful effect applied by the Crimson Seal: one point of magic damage every second (20 ticks),
 * one more point per amplifier level.
 */
public class BleedingEffect extends MobEffect {
    public BleedingEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Amplifier 0 deals 1 point a hit and amplifier 1 deals 2, always as magic damage.
        entity.hurt(entity.damageSources().magic(), 1.0F + amplifier);
        // Returning true keeps the effect on the entity after each hit.
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Fires only when the remaining duration is a multiple of 20, so a 200-tick bleed hurts
        // ten times.
        return duration % 20 == 0;
    }
}
