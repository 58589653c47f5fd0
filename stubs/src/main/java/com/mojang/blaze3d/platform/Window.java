// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package com.mojang.blaze3d.platform;

/** The game window, sized in GUI-scaled pixels. */
public final class Window {
    private int guiScaledWidth = 427;
    private int guiScaledHeight = 240;

    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }

    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }
}
