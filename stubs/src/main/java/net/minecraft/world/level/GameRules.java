// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** A level's game rules: each registered rule gets its own value here, made from its default. */
public class GameRules {
    private static final Map<String, Type<?>> REGISTERED = new LinkedHashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public static <T> Key<T> register(String name, Category category, Type<T> type) {
        if (REGISTERED.putIfAbsent(name, type) != null) throw new IllegalStateException("Duplicate game rule " + name);
        return new Key<>(name, category);
    }

    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) {
        return (T) values.computeIfAbsent(key.getId(), id -> REGISTERED.get(id).factory.get());
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public record Key<T>(String getId, Category getCategory) {
    }

    public enum Category {
        PLAYER
    }

    /** How to make a rule's value. */
    public static final class Type<T> {
        private final Supplier<T> factory;

        private Type(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public static class BooleanValue {
        private boolean value;

        private BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        public boolean get() {
            return value;
        }

        /** The server would be told of the change; nothing listens here. */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }
}
