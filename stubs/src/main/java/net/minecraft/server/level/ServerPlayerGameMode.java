// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.server.level;

/** A player's game mode: survival, or creative (damage kept off by abilities.invulnerable). Players start in survival. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private boolean survival = true;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public boolean isSurvival() {
        return survival;
    }

    /** The host's /gamemode: false is creative. */
    public void setSurvival(boolean survival) {
        this.survival = survival;
        // Only invulnerability changes here; the game's creative mode also grants flight and
        // instant building.
        player.getAbilities().invulnerable = !survival;
    }
}
