// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package com.mojang.serialization;

import java.util.List;
import java.util.function.Function;

/** Turns a value into plain Java data (Map, List, String, Number, Boolean) and back; parse throws on bad data. */
public interface Codec<A> {
    Codec<Long> LONG = plain(Number.class, Number::longValue);
    Codec<Integer> INT = plain(Number.class, Number::intValue);
    Codec<String> STRING = plain(String.class, s -> s);
    Codec<Boolean> BOOL = plain(Boolean.class, b -> b);

    /**
     * There is no DynamicOps and the result is plain Java data, while DFU's encodeStart and parse
     * take the ops and report failure in a DataResult instead of throwing.
     */
    Object encodeStart(A value);

    A parse(Object data);

    static <E> Codec<List<E>> list(Codec<E> element) {
        return new Codec<>() {
            public Object encodeStart(List<E> value) {
                return value.stream().map(element::encodeStart).toList();
            }

            public List<E> parse(Object data) {
                if (!(data instanceof List<?> list)) throw new IllegalArgumentException("Not a list: " + data);
                return list.stream().map(element::parse).toList();
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, true, defaultValue);
    }

    private static <P, A> Codec<A> plain(Class<P> type, Function<P, A> convert) {
        return new Codec<>() {
            public Object encodeStart(A value) {
                return value;
            }

            public A parse(Object data) {
                if (!type.isInstance(data)) throw new IllegalArgumentException("Not a " + type.getSimpleName() + ": " + data);
                return convert.apply(type.cast(data));
            }
        };
    }
}
