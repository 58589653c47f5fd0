// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /**
     * Minecraft's enum also has SCANCODE, between these two.
     */
    public enum Type { KEYSYM, MOUSE }
}
