// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client;

/** How far the frame is between two game ticks (0..1). */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
