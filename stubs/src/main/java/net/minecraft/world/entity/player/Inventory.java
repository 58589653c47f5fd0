// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A player's 36 slots; 0-8 are the hotbar and selected is the one in the main hand. */
public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public int selected;

    public ItemStack getItem(int slot) {
        // Slots from 36 up throw here; Minecraft maps 36 to 40 to the armour and offhand slots.
        return items.get(slot);
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }
}
