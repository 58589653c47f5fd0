// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the damage types used; each type is registered when this interface is initialised. */
public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = register("generic");
    ResourceKey<DamageType> MAGIC = register("magic");
    ResourceKey<DamageType> IN_FIRE = register("in_fire");
    ResourceKey<DamageType> ON_FIRE = register("on_fire");
    ResourceKey<DamageType> FALL = register("fall");
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack");

    private static ResourceKey<DamageType> register(String path) {
        // The game reads damage types from data packs, not from code.
        Registry.register(BuiltInRegistries.DAMAGE_TYPE, path, new DamageType());
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
    }
}
