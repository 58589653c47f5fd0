// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.effect;

import static net.minecraft.world.effect.MobEffectCategory.BENEFICIAL;
import static net.minecraft.world.effect.MobEffectCategory.HARMFUL;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The vanilla effects the mod uses, registered when this class loads. */
public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", BENEFICIAL);
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", HARMFUL);
    public static final Holder<MobEffect> DIG_SPEED = register("haste", BENEFICIAL);
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", BENEFICIAL);
    public static final Holder<MobEffect> JUMP = register("jump_boost", BENEFICIAL);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", BENEFICIAL);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", BENEFICIAL);
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", BENEFICIAL);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", HARMFUL);
    public static final Holder<MobEffect> POISON = register("poison", HARMFUL);

    /**
     * Each effect is a plain MobEffect of colour 0 that never ticks or changes attributes, unlike
     * the game, where poison hurts, regeneration heals and speed alters movement.
     */
    private static Holder<MobEffect> register(String path, MobEffectCategory category) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(Registry.register(BuiltInRegistries.MOB_EFFECT, path, new MobEffect(category, 0)));
    }
}
