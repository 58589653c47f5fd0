/*
 * Shows a soul icon with a count near the bottom centre of the screen for the heart collector
 * character. The count is derived each render from the player's health plus absorption.
 */
package com.example.magicalcharacters.client.gui;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.client.CharacterClientData;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public class RequiemOverlay {
    private static final ResourceLocation SOUL_ICON = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/gui/soul_icon.png");
    private static final int ICON_SIZE = 22;

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Unlike the other overlays, it does not check for an open screen, so it still draws while
        // a screen is showing.
        if (mc.player == null || mc.options.hideGui) return;

        if (CharacterClientData.get() != CharacterType.HEART_COLLECTOR) return;

        float health = mc.player.getHealth();
        float absorption = mc.player.getAbsorptionAmount();
        // One point is held back and the result clamped at zero, so at 1 health with no absorption
        // nothing is drawn.
        float potentialSouls = Math.max(0.0F, health + absorption - 1.0F);

        if (potentialSouls <= 0.0F) return;

        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        int x = screenWidth / 2 - ICON_SIZE / 2;
        int y = screenHeight - 52;

        RenderSystem.enableBlend();
        // The shader colour is reset to white so the icon is not tinted by earlier state.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        graphics.blit(SOUL_ICON, x, y, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

        // Every two points make a soul, rounded up: 20 health and 4 absorption give 23, then 11.5,
        // shown as 12.
        int soulCount = (int) Math.ceil(potentialSouls / 2.0F);
        String text = String.valueOf(soulCount);

        int textWidth = mc.font.width(text);
        int textX = x + (ICON_SIZE - textWidth) / 2;
        // The count is centred on the icon, nudged one pixel down.
        int textY = y + (ICON_SIZE - mc.font.lineHeight) / 2 + 1;

        // A black copy one pixel down and right is drawn first as a shadow.
        graphics.drawString(mc.font, text, textX + 1, textY + 1, 0xFF000000, false);
        graphics.drawString(mc.font, text, textX, textY, 0xFFFFFFFF, false);

        RenderSystem.disableBlend();
    }
}
