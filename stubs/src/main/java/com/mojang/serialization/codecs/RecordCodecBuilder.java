// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package com.mojang.serialization.codecs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/** A field of record O with its getter; create() joins the fields given to group() into a map codec. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(List.of(f1));
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14> P14<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14> group(
                RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8,
                RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10, RecordCodecBuilder<O, F11> f11, RecordCodecBuilder<O, F12> f12,
                RecordCodecBuilder<O, F13> f13, RecordCodecBuilder<O, F14> f14) {
            return new P14<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14));
        }
    }

    public record P1<O, F1>(List<RecordCodecBuilder<O, ?>> fields) {
        /**
         * The instance argument is ignored here, while in DFU it is the applicative that combines
         * the fields' results.
         */
        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, Function<F1, O> constructor) {
            return record(fields, a -> constructor.apply((F1) a[0]));
        }
    }

    public record P2<O, F1, F2>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return record(fields, a -> constructor.apply((F1) a[0], (F2) a[1]));
        }
    }

    public record P14<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, Function14<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, O> constructor) {
            return record(fields, a -> constructor.apply(
                    (F1) a[0], (F2) a[1], (F3) a[2], (F4) a[3],
                    (F5) a[4], (F6) a[5], (F7) a[6], (F8) a[7],
                    (F9) a[8], (F10) a[9], (F11) a[10], (F12) a[11],
                    (F13) a[12], (F14) a[13]));
        }
    }

    public interface Function14<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, R> {
        R apply(
                F1 f1, F2 f2, F3 f3, F4 f4,
                F5 f5, F6 f6, F7 f7, F8 f8,
                F9 f9, F10 f10, F11 f11, F12 f12,
                F13 f13, F14 f14);
    }

    private static <O> Codec<O> record(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new Codec<>() {
            public Object encodeStart(O value) {
                Map<String, Object> out = new LinkedHashMap<>();
                fields.forEach(f -> f.encodeFrom(value, out));
                return out;
            }

            public O parse(Object data) {
                if (!(data instanceof Map<?, ?> map)) throw new IllegalArgumentException("Not a map: " + data);
                // Decoding stops at the first field that throws, while DFU's record codecs collect
                // each field's error into one DataResult.
                return constructor.apply(fields.stream().map(f -> f.field.decode(map)).toArray());
            }
        };
    }

    private void encodeFrom(O value, Map<String, Object> out) {
        field.encode(getter.apply(value), out);
    }
}
