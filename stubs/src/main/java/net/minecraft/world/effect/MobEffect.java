// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** An effect kind; subclasses override the two tick hooks. Category and colour are not used here. */
public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {
    }

    /** Runs on a tick that shouldApplyEffectTickThisTick accepted; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }
}
