/*
 * Gives the user an endless Aghanim blessing effect and uses up one of the held item. The effect
 * is added and the item removed only on the server side, so the client doesn't change its own copy
 * of the stack.
 */
package com.example.magicalcharacters.item;

import com.example.magicalcharacters.effect.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AghanimBlessingItem extends Item {
    public AghanimBlessingItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The item is used up even if the blessing is already active, because nothing checks for
        // the effect first.
        if (!level.isClientSide) {
            Holder<MobEffect> blessing = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get());
            // Arguments after the holder are duration (never ends), amplifier 0 (level I), not
            // ambient, no particles, and the HUD icon shown.
            player.addEffect(new MobEffectInstance(blessing, MobEffectInstance.INFINITE_DURATION, 0, false, false, true));
            player.getItemInHand(hand).shrink(1);
        }
        // Both sides return success so the hand swings. On the server the stack may be empty by
        // now.
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
}
