// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/** A player: inventory (main hand = selected hotbar slot), abilities, hunger and main arm. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    /** A melee hit: AttackEntityEvent first (cancelled: nothing), then the damage of a bare hand, 1. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (target.hurt(damageSources().playerAttack(this), 1.0F)) setLastHurtMob(target);
    }

    /** Abilities.invulnerable (creative) keeps all damage off. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // This stub blocks every source; Minecraft still lets through sources that bypass
        // invulnerability, such as the void.
        return !abilities.invulnerable && super.hurt(source, amount);
    }

    public HumanoidArm getMainArm() {
        return mainArm;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else super.setItemInHand(hand, stack);
    }
}
