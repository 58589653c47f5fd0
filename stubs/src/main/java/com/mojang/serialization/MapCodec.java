// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

/** One named field of a record: required, or optional with a default when missing. */
public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final boolean optional;
    private final A defaultValue;

    MapCodec(String name, Codec<A> codec, boolean optional, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.optional = optional;
        this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public void encode(A value, Map<String, Object> out) {
        // The field is written even when an optional field holds its default, while DFU's
        // optionalFieldOf leaves a default value out of the output.
        out.put(name, codec.encodeStart(value));
    }

    public A decode(Map<?, ?> in) {
        Object data = in.get(name);
        if (data != null) {
            try {
                return codec.parse(data);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(name + ": " + e.getMessage());
            }
        }
        if (optional) return defaultValue;
        throw new IllegalArgumentException("Missing field: " + name);
    }
}
