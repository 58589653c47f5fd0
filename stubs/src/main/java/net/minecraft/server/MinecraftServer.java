// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The server: its levels, its player list and the tick loop. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    public final List<ServerLevel> levels = new ArrayList<>();

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** One server tick: the tick events around every entity's tick, then game time moves on. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
        for (ServerLevel level : levels) {
            for (Entity entity : level.entities()) {
                if (entity.isRemoved()) continue;
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
                if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
                entity.tick();
                if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        // Here time moves on after entities tick; the game advances it first in each level's tick.
        for (ServerLevel level : levels) level.setGameTime(level.getGameTime() + 1);
    }
}
