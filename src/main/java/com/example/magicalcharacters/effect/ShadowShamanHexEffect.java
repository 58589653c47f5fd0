/*
 * Declares a harmful mob effect that carries only a category and a display color.
 */
package com.example.magicalcharacters.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ShadowShamanHexEffect extends MobEffect {
    public ShadowShamanHexEffect() {
        super(MobEffectCategory.HARMFUL, 0x7A42FF);
    }
}
