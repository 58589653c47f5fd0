/*
 * Registers the mod's sound events in a deferred register under the "magicalcharacters" namespace;
 * the suppliers only yield their sounds once register has hooked that register onto the mod event
 * bus during loading.
 */
package com.example.magicalcharacters.sound;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT,
            "magicalcharacters");

    /**
     * SOUNDS must stay declared above these fields, since static initializers run in textual order
     * and registerSound would otherwise see null.
     */
    public static final Supplier<SoundEvent> REQUIEM_HEARTBEAT = registerSound("requiem_heartbeat");
    public static final Supplier<SoundEvent> REQUIEM_EXPLODE = registerSound("requiem_explode");

    private static Supplier<SoundEvent> registerSound(String name) {
        // The registry name doubles as the sound id path, and a variable-range event lets hearing
        // distance scale with volume.
        return SOUNDS.register(name, () -> SoundEvent
                .createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("magicalcharacters", name)));
    }

    public static void register(IEventBus eventBus) {
        SOUNDS.register(eventBus);
    }
}
