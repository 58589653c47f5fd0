// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.player;

/** The movement keys the local player holds. */
public class Input {
    public boolean shiftKeyDown;
}
