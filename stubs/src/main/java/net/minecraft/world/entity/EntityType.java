// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A kind of entity: how to build one and its size (the mob category is not used here). */
public class EntityType<T extends Entity> {
    public static final EntityType<Chicken> CHICKEN = register("chicken", new EntityType<>(Chicken::new, 0.4F, 0.7F));
    public static final EntityType<Endermite> ENDERMITE = register("endermite", new EntityType<>(Endermite::new, 0.4F, 0.3F));
    /** Players are made by the server, not by the type. */
    public static final EntityType<Player> PLAYER = register("player", new EntityType<>(null, 0.6F, 1.8F, 1.62F));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;

    private EntityType(EntityFactory<T> factory, float width, float height, float eyeHeight) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /** Eyes at 85% of the height. */
    private EntityType(EntityFactory<T> factory, float width, float height) {
        this(factory, width, height, height * 0.85F);
    }

    private static <T extends Entity> EntityType<T> register(String path, EntityType<T> type) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, path, type);
    }

    /** A new entity of this type at the origin of level, not yet added to it; null if the type cannot be built. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** Builds the entity named by the tag's "id" and loads the tag into it. */
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        String id = tag.getString("id");
        int colon = id.indexOf(':');
        ResourceLocation location = colon < 0 ? ResourceLocation.withDefaultNamespace(id)
                : ResourceLocation.fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(location);
        Entity entity = type == null ? null : type.create(level);
        if (entity != null) entity.load(tag);
        return Optional.ofNullable(entity);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** The stand-in server sends every entity to every client each tick, so range is not used. */
        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        /** As clientTrackingRange: every entity is updated each tick. */
        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, width, height);
        }
    }
}
