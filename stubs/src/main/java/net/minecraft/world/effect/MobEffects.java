// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.effect;

import static net.minecraft.world.effect.MobEffectCategory.BENEFICIAL;
import static net.minecraft.world.effect.MobEffectCategory.HARMFUL;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The vanilla effects the mod uses, registered when this class loads (colours are placeholders). */
public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", BENEFICIAL, 0x00FFFF);
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", HARMFUL, 0x607080);
    public static final Holder<MobEffect> DIG_SPEED = register("haste", BENEFICIAL, 0xFFFF00);
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", BENEFICIAL, 0xFF8000);
    public static final Holder<MobEffect> JUMP = register("jump_boost", BENEFICIAL, 0x80FF80);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", BENEFICIAL, 0xFF80C0);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", BENEFICIAL, 0x8000FF);
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", BENEFICIAL, 0xFFFFFF);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", HARMFUL, 0x404040);
    public static final Holder<MobEffect> POISON = register("poison", HARMFUL, 0x408000);

    private static Holder<MobEffect> register(String path, MobEffectCategory category, int color) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(Registry.register(BuiltInRegistries.MOB_EFFECT, path, new MobEffect(category, color)));
    }
}
