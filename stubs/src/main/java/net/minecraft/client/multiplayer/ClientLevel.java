// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;

/**
 * The client's own level: its own blocks (and those the server changed), the client's player and
 * its copies of the server's other entities; particles added are kept in addedParticles for the
 * host to make.
 */
public class ClientLevel extends net.minecraft.world.level.Level {
    public final List<AddedParticle> addedParticles = new ArrayList<>();

    public ClientLevel(int floorY) {
        super(true, floorY);
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        addedParticles.add(new AddedParticle(options, x, y, z, dx, dy, dz));
    }

    public record AddedParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
    }
}
