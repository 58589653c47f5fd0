// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound; its id is the one it is registered under. */
public class SoundEvent {
    private SoundEvent() {
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        // The location is dropped here; the game's SoundEvent keeps it as its id.
        return new SoundEvent();
    }
}
