// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

/** The server, as the mod reaches it from a ServerLevel: its player list. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();

    public PlayerList getPlayerList() {
        return playerList;
    }
}
