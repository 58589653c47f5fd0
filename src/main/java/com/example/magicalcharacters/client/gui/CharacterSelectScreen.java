/*
 * Shows a character menu with six stacked buttons, one per character type. Clicking a button sends
 * the chosen type's id to the server when a connection exists, then closes the screen. Escape does
 * not close it, so leaving goes through a button or other code that sets a screen.
 */
package com.example.magicalcharacters.client.gui;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.network.CharacterSelectPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CharacterSelectScreen extends Screen {
    /**
     * Private, so callers reach the screen through open.
     */
    private CharacterSelectScreen() {
        super(Component.literal("Choose your character"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new CharacterSelectScreen());
    }

    @Override
    protected void init() {
        int width = 240;
        // Buttons are 240 wide and centred horizontally, with the first starting 108 above the
        // vertical middle.
        int x = (this.width - width) / 2;
        int y = this.height / 2 - 108;
        // Each button is 20 tall and the next starts 28 lower, leaving 8-pixel gaps, so the sixth
        // sits at y + 140.
        this.addRenderableWidget(Button.builder(Component.literal("1 - Crip"), b -> select(CharacterType.CRIP)).bounds(x, y, width, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("2 - Heart Collector"), b -> select(CharacterType.HEART_COLLECTOR)).bounds(x, y + 28, width, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("3 - Magician"), b -> select(CharacterType.MAGICIAN)).bounds(x, y + 56, width, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("4 - Reality Scaler"), b -> select(CharacterType.REALITY_SCALER)).bounds(x, y + 84, width, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("5 - Spirit Crusher"), b -> select(CharacterType.SPIRIT_CRUSHER)).bounds(x, y + 112, width, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("6 - Shadow Shaman"), b -> select(CharacterType.SHADOW_SHAMAN)).bounds(x, y + 140, width, 20).build());
    }

    private void select(CharacterType type) {
        Minecraft mc = Minecraft.getInstance();
        // With no connection the choice is dropped without a packet, but the screen still closes.
        if (mc.getConnection() != null) {
            mc.getConnection().send(new CharacterSelectPacket(type.id()));
        }
        mc.setScreen(null);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first and super.render last, so the buttons render above the background and
        // title.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 86, 0xFFFFFF);
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
