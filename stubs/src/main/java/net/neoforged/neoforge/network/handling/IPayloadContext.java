// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Given to a payload handler on the receiving side. */
public interface IPayloadContext {
    /** The sending player on the server, the local player on the client. */
    Player player();

    /** Runs the work on the receiving side's main thread. */
    void enqueueWork(Runnable work);
}
