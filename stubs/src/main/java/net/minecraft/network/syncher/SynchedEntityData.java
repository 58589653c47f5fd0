// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

/** An entity's synched fields, by accessor id; only defined fields can be read or set. A change tells the owner. */
public class SynchedEntityData {
    // One counter for all classes: ids only need to be unique, not per class hierarchy.
    private static int nextId;
    private final Entity owner;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Entity owner, Map<Integer, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // Ids have no cap here; the game throws for an id over 254.
        return new EntityDataAccessor<>(nextId++);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values.get(check(accessor.id()));
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(values.put(check(accessor.id()), value), value)) owner.onSyncedDataUpdated(accessor);
    }

    /** A client's copy takes every value of the server's entity; each change tells the owner, as set does. */
    public void assignValues(SynchedEntityData from) {
        from.values.forEach((id, value) -> set(new EntityDataAccessor<>(id), value));
    }

    private int check(int id) {
        if (!values.containsKey(id)) throw new IllegalArgumentException("Synched data " + id + " was never defined");
        return id;
    }

    /** Collects the defaults an entity defines in defineSynchedData. */
    public static class Builder {
        private final Entity owner;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Entity owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor.id(), value) != null) throw new IllegalArgumentException("Synched data " + accessor.id() + " defined twice");
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(owner, values);
        }
    }
}
