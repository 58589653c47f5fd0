// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package com.mojang.blaze3d.systems;

/** No GL here, so these calls have nothing to change. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void depthMask(boolean write) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void setShaderColor(float r, float g, float b, float a) {}
}
