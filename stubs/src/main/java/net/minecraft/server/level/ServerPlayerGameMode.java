// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.server.level;

/** A player's game mode; players start in survival. */
public class ServerPlayerGameMode {
    private boolean survival = true;

    public boolean isSurvival() {
        return survival;
    }
}
