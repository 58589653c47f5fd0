// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package com.mojang.blaze3d.platform;

/** The game window, sized in GUI-scaled pixels. */
public final class Window {
    /**
     * Fixed size; Minecraft's Window follows the real window and its GUI scale.
     */
    private final int guiScaledWidth = 427;
    private final int guiScaledHeight = 240;

    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
}
