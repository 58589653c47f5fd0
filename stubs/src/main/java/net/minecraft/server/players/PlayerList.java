// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The connected players; the host adds a player here when it logs in. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /**
     * After death: a new player with the same UUID and game mode at the spawn point (on the floor
     * at 0.5, 0.5) gets the copyOnDeath attachments, PlayerEvent.Clone(wasDeath) is posted, and it
     * takes the dead one's place in the level and the list.
     */
    public ServerPlayer respawn(ServerPlayer dead) {
        ServerLevel level = dead.serverLevel();
        ServerPlayer player = new ServerPlayer(level);
        player.setUUID(dead.getUUID());
        player.gameMode.setSurvival(dead.gameMode.isSurvival());
        player.moveTo(0.5, level.floorY + 1, 0.5, 0.0F, 0.0F);
        player.copyOnDeathFrom(dead);
        // This stub posts no PlayerRespawnEvent; NeoForge posts one after the new player joins the
        // level.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead, true));
        dead.remove(Entity.RemovalReason.DISCARDED);
        players.remove(dead);
        players.add(player);
        level.addFreshEntity(player);
        return player;
    }
}
