// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.gui;

/** A fixed-pitch font: every character is 6 pixels wide (5 of glyph, 1 of spacing). */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Minecraft measures each glyph's own width instead.
        return text.length() * 6;
    }
}
