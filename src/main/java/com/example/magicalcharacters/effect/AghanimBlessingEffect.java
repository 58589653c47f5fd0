/*
 * Declares a beneficial mob effect whose only settings are its category and display color.
 */
package com.example.magicalcharacters.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class AghanimBlessingEffect extends MobEffect {
    public AghanimBlessingEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFC81E);
    }
}
