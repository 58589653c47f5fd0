// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.food;

/** A player's hunger, 0 to 20; nothing here makes a player hungry. */
public class FoodData {
    private final int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }
}
