/*
 * Draws a HUD panel for the magician character showing the current spell name, read from the
 * client-side character data on each render. When the player is invisible and in first person, it
 * also draws the held spheres as icons near the bottom-right corner. spellName maps spell ids to
 * display labels, and each sphere type picks one of three textures.
 */
package com.example.magicalcharacters.client.gui;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.SphereType;
import com.example.magicalcharacters.client.CharacterClientData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class MagicianSphereOverlay {
    private static final int SLOT = 24;
    private static final int GAP = 4;
    private static final int ORB_SIZE = 18;

    private static final ResourceLocation QUAS = texture("quas");
    private static final ResourceLocation WEX = texture("wex");
    private static final ResourceLocation EXORT = texture("exort");

    private MagicianSphereOverlay() {
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "magicalcharacters",
                "textures/gui/" + name + ".png"
        );
    }

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.player == null || mc.options.hideGui || mc.screen != null) {
            return;
        }

        if (CharacterClientData.get() != CharacterType.MAGICIAN) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();

        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        String spell = CharacterClientData.spell();
        String label = spellName(spell);

        // Panel width is at least 150 and grows to fit the label with 12 pixels each side, e.g. a
        // 200-pixel label gives a 224-wide panel.
        int panelWidth = Math.max(150, mc.font.width(label) + 24);
        int x = (screenWidth - panelWidth) / 2;
        int y = screenHeight - 78;

        g.fill(x, y, x + panelWidth, y + 28, 0xAA090512);
        // A 2-pixel accent strip along the left edge of the 28-tall panel.
        g.fill(x, y, x + 2, y + 28, 0xFF9D5CFF);

        int textWidth = mc.font.width(label);
        g.drawString(mc.font, label, x + ((panelWidth - textWidth) / 2), y + 9, 0xFFFFFFFF, true);

        // The spheres appear as HUD icons only while the player is invisible in first person.
        if (mc.player.isInvisible() && mc.options.getCameraType().isFirstPerson()) {
            drawInvisibleOrbGui(g, screenWidth, screenHeight, CharacterClientData.spheres());
        }
    }

    private static void drawInvisibleOrbGui(GuiGraphics g, int width, int height, List<SphereType> spheres) {
        if (spheres.isEmpty()) {
            return;
        }

        // At most three icons are drawn; three give a row 3 * 18 + 2 * 4 = 62 wide, which ends 18
        // pixels from the right edge.
        int visibleCount = Math.min(3, spheres.size());
        int total = visibleCount * ORB_SIZE + Math.max(0, visibleCount - 1) * GAP;

        int x = width - total - 18;
        int y = height - 62;

        for (int i = 0; i < visibleCount; i++) {
            // No default, so a new SphereType constant without a case here stops compilation.
            ResourceLocation tex = switch (spheres.get(i)) {
                case QUAS -> QUAS;
                case WEX -> WEX;
                case EXORT -> EXORT;
            };

            // Each icon starts ORB_SIZE + GAP = 22 pixels after the previous one.
            int sx = x + i * (ORB_SIZE + GAP);

            g.blit(
                    tex,
                    sx,
                    y,
                    0.0F,
                    0.0F,
                    ORB_SIZE,
                    ORB_SIZE,
                    16,
                    16
            );
        }
    }

    private static String spellName(String spell) {
        // Null and "none" both mean no spell, and ids missing from the table below are shown
        // unchanged.
        if (spell == null || spell.equals("none")) {
            return "No spell selected";
        }

        return switch (spell) {
            case "cold_snap" -> "Cold Snap";
            case "ghost_walk" -> "Ghost Walk";
            case "ice_wall" -> "Ice Wall";
            case "tornado" -> "Tornado";
            case "emp" -> "EMP";
            case "alacrity" -> "Alacrity";
            case "sun_strike" -> "Sun Strike";
            case "refresher" -> "Refresher";
            case "chaos_meteor" -> "Chaos Meteor";
            case "deafening_blast" -> "Deafening Blast";
            default -> spell;
        };
    }
}
