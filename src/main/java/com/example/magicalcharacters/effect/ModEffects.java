/*
 * Registers three mob effects in the magicalcharacters namespace through a deferred register. The
 * suppliers yield registered instances only after register has attached EFFECTS to the mod event
 * bus and registration has run.
 */
package com.example.magicalcharacters.effect;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "magicalcharacters");

    public static final Supplier<MobEffect> AGHANIM_SHARD = EFFECTS.register("aghanim_shard", () -> new AghanimShardEffect());
    public static final Supplier<MobEffect> AGHANIM_BLESSING = EFFECTS.register("aghanim_blessing", () -> new AghanimBlessingEffect());
    public static final Supplier<MobEffect> SHADOW_SHAMAN_HEX = EFFECTS.register("shadow_shaman_hex", () -> new ShadowShamanHexEffect());

    /**
     * Must be called with the mod event bus during mod construction, or none of the three effects
     * is registered.
     */
    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }
}
