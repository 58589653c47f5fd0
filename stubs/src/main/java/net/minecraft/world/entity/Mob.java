// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A living entity with AI: a target, aggression and path navigation, all of which NoAI switches
 * off. The only AI here: walk straight at the target and bite it once a second when in reach.
 */
public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    /** Damage of one bite; 0 for mobs that do not attack. */
    protected float meleeDamage;
    private int attackCooldown;
    private boolean noAi;
    private boolean aggressive;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void aiStep() {
        if (attackCooldown > 0) attackCooldown--;
        if (noAi || target == null) return;
        if (!target.isAlive() || target.level() != level()) {
            target = null;
            return;
        }
        Vec3 to = target.position().subtract(position());
        setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        if (getBoundingBox().inflate(0.8).intersects(target.getBoundingBox())) {
            if (meleeDamage > 0 && attackCooldown == 0) {
                attackCooldown = 20;
                if (target.hurt(damageSources().mobAttack(this), meleeDamage)) setLastHurtMob(target);
            }
        } else if (to.x * to.x + to.z * to.z > 1.0E-6) {
            Vec3 step = new Vec3(to.x, 0, to.z).normalize().scale(getAttributeValue(Attributes.MOVEMENT_SPEED));
            setDeltaMovement(step.x, getDeltaMovement().y, step.z);
        }
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        // This stub posts no LivingChangeTargetEvent; NeoForge posts one, which may cancel or
        // change the new target.
        this.target = target;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    /** Nothing despawns here. */
    public void setPersistenceRequired() {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("NoAI", noAi);
        tag.putBoolean("Aggressive", aggressive);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        noAi = tag.getBoolean("NoAI");
        aggressive = tag.getBoolean("Aggressive");
    }
}
