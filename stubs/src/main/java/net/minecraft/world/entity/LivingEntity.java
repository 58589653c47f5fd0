// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** An entity with health, absorption, attributes, effects and hands. */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<InteractionHand, ItemStack> handItems = new HashMap<>();
    private float health;
    private float absorption;
    private LivingEntity lastHurtMob;
    public float xxa, yya, zza;
    public float yHeadRot, yHeadRotO;
    public float yBodyRot, yBodyRotO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes.put(Attributes.MAX_HEALTH, new AttributeInstance(Attributes.MAX_HEALTH));
        attributes.put(Attributes.MOVEMENT_SPEED, new AttributeInstance(Attributes.MOVEMENT_SPEED));
        health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** On the server: burning, effects, then (while alive) the mob's AI step and the move. */
    @Override
    public void tick() {
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        super.tick();
        if (level().isClientSide() || isDeadOrDying() || isRemoved()) return;
        if (getRemainingFireTicks() > 0 && getRemainingFireTicks() % 20 == 0) hurt(damageSources().onFire(), 1.0F);
        tickEffects();
        if (isDeadOrDying() || isRemoved()) return;
        aiStep();
        travel();
    }

    /** Each effect counts down and runs its tick hook; ended ones are removed. */
    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.tick(this)) activeEffects.remove(instance.getEffect(), instance);
        }
    }

    /** What the entity decides to do this tick; mobs override it. */
    protected void aiStep() {
    }

    /** Moves by the motion, then gravity (unless no gravity) and drag (more on the ground) change it. */
    protected void travel() {
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double drag = onGround() ? 0.546 : 0.91;
        setDeltaMovement(v.x * drag, (isNoGravity() ? v.y : v.y - 0.08) * 0.98, v.z * drag);
    }

    /** The first 3 blocks of a fall are free, each further block costs 1 health. */
    @Override
    protected void causeFallDamage(float distance) {
        int damage = (int) Math.ceil(distance - 3.0F);
        if (damage > 0) hurt(damageSources().fall(), damage);
    }

    // Attributes

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance == null ? 0.0 : instance.getValue();
    }

    // Health

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorption = Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    /**
     * LivingIncomingDamageEvent (cancelled: no damage), then LivingDamageEvent.Pre (may change the
     * damage), absorption then health lowered, LivingDamageEvent.Post; at 0 health the entity dies.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // No armour, resistance or hurt cooldown here. Within half a second of a hit, Minecraft
        // counts only what a repeat hit adds over the last one.
        if (level().isClientSide() || isInvulnerable() || isDeadOrDying() || isRemoved()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, incoming.getAmount())).getNewDamage();
        float absorbed = Math.min(absorption, Math.max(0.0F, damage));
        setAbsorptionAmount(absorption - absorbed);
        setHealth(health - (damage - absorbed));
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source));
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Players stay in the level until they respawn; other living entities are removed. */
    public void die(DamageSource source) {
        // Minecraft keeps a dead mob for 20 ticks to show its death animation; this stub removes
        // it at once.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) remove(RemovalReason.KILLED);
    }

    /** The entity this one last hit in melee. */
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    protected void setLastHurtMob(Entity target) {
        if (target instanceof LivingEntity living) lastHurtMob = living;
    }

    // Effects

    /** Takes the place of an instance of the same effect if stronger, or as strong and longer; false if it does not. */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance old = activeEffects.get(instance.getEffect());
        // A weaker but longer effect is dropped here; Minecraft keeps it hidden until the stronger
        // one ends.
        if (old != null && !(instance.getAmplifier() > old.getAmplifier() || instance.getAmplifier() == old.getAmplifier()
                && !old.isInfiniteDuration() && (instance.isInfiniteDuration() || instance.getDuration() > old.getDuration()))) return false;
        activeEffects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean isInvisible() {
        return hasEffect(MobEffects.INVISIBILITY);
    }

    // Hands, rotation, movement input

    public ItemStack getItemInHand(InteractionHand hand) {
        return handItems.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        handItems.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** Nothing jumps here. */
    public void setJumping(boolean jumping) {
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    // Save and load

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // This stub saves no effects or attributes, unlike Minecraft.
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorption);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
    }
}
