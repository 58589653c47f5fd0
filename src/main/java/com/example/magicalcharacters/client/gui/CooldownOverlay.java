/*
 * Holds one cooldown message in static state and draws it above the hotbar for a short time. show
 * replaces the message and restarts the countdown, clear wipes it, and onRenderGui draws the text
 * while the countdown is above zero.
 */
package com.example.magicalcharacters.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public class CooldownOverlay {
    private static char activeSkill = '\0';
    private static int activeSeconds = 0;
    private static int displayTicks = 0;
    private static final int DISPLAY_DURATION = 20;

    public static void clear() {
        activeSkill = '\0';
        activeSeconds = 0;
        displayTicks = 0;
    }

    public static void show(char skill, int seconds) {
        activeSkill = skill;
        activeSeconds = seconds;
        // The countdown drops once per GUI render call rather than per game tick, so
        // DISPLAY_DURATION counts 20 rendered frames.
        displayTicks = DISPLAY_DURATION;
    }

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // These returns come before the decrement, so frames with a screen open or the GUI hidden
        // do not use up the countdown.
        if (mc.player == null || mc.options.hideGui || mc.screen != null) return;
        if (displayTicks <= 0) return;
        displayTicks--;

        GuiGraphics g = event.getGuiGraphics();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // E.g. skill 'Q' with 3 seconds reads "Q: 3s".
        String text = activeSkill + ": " + activeSeconds + "s";
        int textWidth = mc.font.width(text);
        int x = (screenWidth / 2) - (textWidth / 2);
        int y = screenHeight - 68;

        RenderSystem.enableBlend();
        g.fill(x - 4, y - 2, x + textWidth + 4, y + mc.font.lineHeight + 2, 0xAA000000);
        // A black copy offset by one pixel is drawn before the red text, acting as its shadow.
        g.drawString(mc.font, text, x + 1, y + 1, 0xFF000000, false);
        g.drawString(mc.font, text, x, y, 0xFFFF5555, false);
        RenderSystem.disableBlend();
    }
}
