// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Packed light with full block and sky light. */
    public static final int FULL_BRIGHT = 15728880;
}
