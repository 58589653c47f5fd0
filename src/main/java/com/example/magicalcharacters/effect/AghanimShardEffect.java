/*
 * Declares a beneficial mob effect defined only by its category and display color.
 */
package com.example.magicalcharacters.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class AghanimShardEffect extends MobEffect {
    public AghanimShardEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x1E64FF);
    }
}
