/*
 * Registers five entity types in the magicalcharacters namespace through one deferred register,
 * all in the MISC category. Every type uses an update interval of 1, so position updates go to
 * clients each tick. The types differ in hitbox size and in how far away clients track them. Call
 * register with the mod bus before any supplier is read.
 */
package com.example.magicalcharacters.entity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "magicalcharacters");

    /**
     * The spell visual is tracked out to 512, far past the 64 or 96 of the other types, so clients
     * keep it from a distance.
     */
    public static final Supplier<EntityType<SpellVisualEntity>> SPELL_VISUAL = ENTITIES.register("spell_visual", () -> EntityType.Builder.of(SpellVisualEntity::new, MobCategory.MISC)
            .sized(0.2F, 0.2F)
            .clientTrackingRange(512)
            .updateInterval(1)
            .build("spell_visual"));


    /**
     * Its 0.78 cube hitbox, inflated by 0.25 in RequiemSoulEntity, sets how wide a strip the soul
     * sweeps for hits.
     */
    public static final Supplier<EntityType<RequiemSoulEntity>> REQUIEM_SOUL = ENTITIES.register("requiem_soul", () -> EntityType.Builder.of(RequiemSoulEntity::new, MobCategory.MISC)
            .sized(0.78F, 0.78F)
            .clientTrackingRange(64)
            .updateInterval(1)
            .build("requiem_soul"));

    /**
     * The ward is 0.9 wide and 3.0 tall, which makes it a pillar-shaped box.
     */
    public static final Supplier<EntityType<ShamanWardEntity>> SHAMAN_WARD = ENTITIES.register("shaman_ward", () -> EntityType.Builder.of(ShamanWardEntity::new, MobCategory.MISC)
            .sized(0.9F, 3.0F)
            .clientTrackingRange(64)
            .updateInterval(1)
            .build("shaman_ward"));

    /**
     * A 0.05 hitbox makes the beam almost pointlike.
     */
    public static final Supplier<EntityType<ShamanLightningBeamEntity>> SHAMAN_LIGHTNING_BEAM = ENTITIES.register("shaman_lightning_beam", () -> EntityType.Builder.of(ShamanLightningBeamEntity::new, MobCategory.MISC)
            .sized(0.05F, 0.05F)
            .clientTrackingRange(96)
            .updateInterval(1)
            .build("shaman_lightning_beam"));

    public static final Supplier<EntityType<ShamanSpitEntity>> SHAMAN_SPIT = ENTITIES.register("shaman_spit", () -> EntityType.Builder.of(ShamanSpitEntity::new, MobCategory.MISC)
            .sized(0.28F, 0.28F)
            .clientTrackingRange(96)
            .updateInterval(1)
            .build("shaman_spit"));

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
    }
}
