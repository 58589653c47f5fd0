// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** A key binding: presses queue clicks that consumeClick takes one at a time. */
public class KeyMapping {
    public final String name;
    public final InputConstants.Type type;
    public final int keyCode;
    public final String category;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    /** Host input: pressing a released key queues one click; the key stays down until released. */
    public void setDown(boolean down) {
        // Unlike Minecraft, where setDown only sets the held state and presses are queued by
        // click.
        if (down && !this.down) clickCount++;
        this.down = down;
    }
}
