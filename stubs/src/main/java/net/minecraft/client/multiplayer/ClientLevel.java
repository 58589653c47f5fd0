// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The client's own level: its own blocks, and particles added are kept in addedParticles for the
 * host to make. Stand-in shortcut: there are no client copies of entities, so entity queries look
 * into entityView (the server's level, set by the host) when it is set.
 */
public class ClientLevel extends Level {
    public final List<AddedParticle> addedParticles = new ArrayList<>();
    public Level entityView;

    public ClientLevel(int floorY) {
        super(true, floorY);
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        addedParticles.add(new AddedParticle(options, x, y, z, dx, dy, dz));
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entityView == null ? super.getEntitiesOfClass(type, box, filter) : entityView.getEntitiesOfClass(type, box, filter);
    }

    public record AddedParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
    }
}
