// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** The server's level. Particles sent and blocks changed are kept for the host to deliver to the client. */
public class ServerLevel extends net.minecraft.world.level.Level {
    public final List<SentParticles> sentParticles = new ArrayList<>();
    public final List<BlockPos> changedBlocks = new ArrayList<>();
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, int floorY) {
        super(false, floorY);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!super.setBlock(pos, state, flags)) return false;
        changedBlocks.add(pos.immutable());
        return true;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    /** Returns the count asked for. */
    public int sendParticles(ParticleOptions options, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        sentParticles.add(new SentParticles(options, x, y, z, count, dx, dy, dz, speed));
        // The game returns how many players the particles were sent to instead.
        return count;
    }

    public record SentParticles(ParticleOptions options, double x, double y, double z, int count,
                                double dx, double dy, double dz, double speed) {
    }
}
