// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates meaning no hurt tint and no white flash. */
    public static final int NO_OVERLAY = 0;
}
