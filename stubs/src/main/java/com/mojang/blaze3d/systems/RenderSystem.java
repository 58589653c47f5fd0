// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package com.mojang.blaze3d.systems;

/** No GL here: the calls only keep the state they set. */
public final class RenderSystem {
    private static boolean depthTest = true, depthWrite = true, blend;
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    private RenderSystem() {}

    public static void depthMask(boolean write) { depthWrite = write; }
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }
}
