// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Records each 2D draw call of a frame so the host can print what the overlays drew. */
public class GuiGraphics {
    /** kind is fill, text or blit; text is the string drawn or the texture id. */
    public record Call(String kind, String text, int x, int y, int width, int height, int colour) {
    }

    public final List<Call> calls = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        calls.add(new Call("fill", "", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), colour));
    }

    public void drawString(Font font, String text, int x, int y, int colour, boolean dropShadow) {
        calls.add(new Call("text", text, x, y, font.width(text), font.lineHeight, colour));
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int colour) {
        String s = text.getString();
        drawString(font, s, centerX - font.width(s) / 2, y, colour, true);
    }

    /**
     * Ignores u, v and texture size, which Minecraft uses to pick the drawn region.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        calls.add(new Call("blit", texture.toString(), x, y, width, height, 0xFFFFFFFF));
    }
}
