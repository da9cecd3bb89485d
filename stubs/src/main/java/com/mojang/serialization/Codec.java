// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: encodes a value to any DynamicOps format and decodes it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    Codec<Boolean> BOOL = new Primitive<>("Bool") {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T t) { return ops.getBooleanValue(t); }

        public <T> T write(DynamicOps<T> ops, Boolean v) { return ops.createBoolean(v); }
    };
    Codec<Byte> BYTE = new Primitive<>("Byte") {
        public <T> DataResult<Byte> read(DynamicOps<T> ops, T t) { return ops.getNumberValue(t).map(Number::byteValue); }

        public <T> T write(DynamicOps<T> ops, Byte v) { return ops.createByte(v); }
    };
    Codec<Short> SHORT = new Primitive<>("Short") {
        public <T> DataResult<Short> read(DynamicOps<T> ops, T t) { return ops.getNumberValue(t).map(Number::shortValue); }

        public <T> T write(DynamicOps<T> ops, Short v) { return ops.createShort(v); }
    };
    Codec<Integer> INT = new Primitive<>("Int") {
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T t) { return ops.getNumberValue(t).map(Number::intValue); }

        public <T> T write(DynamicOps<T> ops, Integer v) { return ops.createInt(v); }
    };
    Codec<Long> LONG = new Primitive<>("Long") {
        public <T> DataResult<Long> read(DynamicOps<T> ops, T t) { return ops.getNumberValue(t).map(Number::longValue); }

        public <T> T write(DynamicOps<T> ops, Long v) { return ops.createLong(v); }
    };
    Codec<Float> FLOAT = new Primitive<>("Float") {
        public <T> DataResult<Float> read(DynamicOps<T> ops, T t) { return ops.getNumberValue(t).map(Number::floatValue); }

        public <T> T write(DynamicOps<T> ops, Float v) { return ops.createFloat(v); }
    };
    Codec<Double> DOUBLE = new Primitive<>("Double") {
        public <T> DataResult<Double> read(DynamicOps<T> ops, T t) { return ops.getNumberValue(t).map(Number::doubleValue); }

        public <T> T write(DynamicOps<T> ops, Double v) { return ops.createDouble(v); }
    };
    Codec<String> STRING = new Primitive<>("String") {
        public <T> DataResult<String> read(DynamicOps<T> ops, T t) { return ops.getStringValue(t); }

        public <T> T write(DynamicOps<T> ops, String v) { return ops.createString(v); }
    };
    Codec<ByteBuffer> BYTE_BUFFER = new Primitive<>("ByteBuffer") {
        public <T> DataResult<ByteBuffer> read(DynamicOps<T> ops, T t) { return ops.getByteBuffer(t); }

        public <T> T write(DynamicOps<T> ops, ByteBuffer v) { return ops.createByteList(v); }
    };
    Codec<IntStream> INT_STREAM = new Primitive<>("IntStream") {
        public <T> DataResult<IntStream> read(DynamicOps<T> ops, T t) { return ops.getIntStream(t); }

        public <T> T write(DynamicOps<T> ops, IntStream v) { return ops.createIntList(v); }
    };
    Codec<LongStream> LONG_STREAM = new Primitive<>("LongStream") {
        public <T> DataResult<LongStream> read(DynamicOps<T> ops, T t) { return ops.getLongStream(t); }

        public <T> T write(DynamicOps<T> ops, LongStream v) { return ops.createLongList(v); }
    };

    /** A codec for one primitive kind, read and written through the matching DynamicOps methods. */
    abstract class Primitive<A> implements Codec<A> {
        private final String name;

        protected Primitive(String name) { this.name = name; }

        public abstract <T> DataResult<A> read(DynamicOps<T> ops, T input);

        public abstract <T> T write(DynamicOps<T> ops, A value);

        public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return read(ops, input).map(a -> Pair.of(a, ops.empty())); }

        public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return ops.mergeToPrimitive(prefix, write(ops, input)); }

        @Override
        public String toString() { return name; }
    }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return encoder.encode(input, ops, prefix); }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return decoder.decode(ops, input); }
        };
    }

    static <A> Codec<A> unit(A value) { return MapCodec.unit(value).codec(); }

    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.unit(value).codec(); }

    static <A> Codec<List<A>> list(Codec<A> elementCodec) { return list(elementCodec, 0, Integer.MAX_VALUE); }

    static <A> Codec<List<A>> list(Codec<A> elementCodec, int minSize, int maxSize) {
        return new Codec<>() {
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                if (input.size() < minSize || input.size() > maxSize) return DataResult.error(() -> "List size " + input.size() + " outside [" + minSize + ";" + maxSize + "]");
                List<T> elements = new ArrayList<>();
                DataResult<?> errors = DataResult.success(null);
                for (A a : input) {
                    DataResult<T> element = elementCodec.encodeStart(ops, a);
                    element.partialOrResult().ifPresent(elements::add);
                    if (element.isError()) errors = element;
                }
                T list = Objects.equals(prefix, ops.empty()) ? ops.createList(elements.stream()) : ops.mergeToList(prefix, elements).partialOrResult().orElse(prefix);
                return errors instanceof DataResult.Error<?> e ? DataResult.error(e.messageSupplier(), list) : DataResult.success(list);
            }

            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(t -> {
                        DataResult<A> element = elementCodec.parse(ops, t);
                        element.partialOrResult().ifPresent(out::add);
                        element.error().ifPresent(e -> errors.add(e.message()));
                    });
                    List<A> result = Collections.unmodifiableList(out);
                    if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors), Pair.of(result, input));
                    if (out.size() < minSize || out.size() > maxSize) return DataResult.error(() -> "List size " + out.size() + " outside [" + minSize + ";" + maxSize + "]");
                    return DataResult.success(Pair.of(result, input));
                });
            }

            @Override
            public String toString() { return "ListCodec[" + elementCodec + "]"; }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return dispatchedMap(keyCodec, k -> elementCodec);
    }

    static <K, V> Codec<Map<K, V>> dispatchedMap(Codec<K> keyCodec, Function<K, Codec<? extends V>> valueCodec) {
        return new Codec<>() {
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> builder = ops.mapBuilder();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    Codec<V> codec = (Codec<V>) valueCodec.apply(e.getKey());
                    builder.add(keyCodec.encodeStart(ops, e.getKey()), codec.encodeStart(ops, e.getValue()));
                }
                return builder.build(prefix);
            }

            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(p -> {
                        DataResult<K> key = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> value = key.flatMap(k -> valueCodec.apply(k).parse(ops, p.getSecond()).map(v -> (V) v));
                        if (key.isSuccess() && value.isSuccess()) out.put(key.getOrThrow(), value.getOrThrow());
                        else errors.add(key.isError() ? key.error().get().message() : value.error().get().message());
                    });
                    Map<K, V> result = Collections.unmodifiableMap(out);
                    return errors.isEmpty() ? DataResult.success(Pair.of(result, input))
                            : DataResult.error(() -> String.join("; ", errors), Pair.of(result, input));
                });
            }
        };
    }

    static <F, S> Codec<Pair<F, S>> pair(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Pair<F, S> input, DynamicOps<T> ops, T prefix) {
                return second.encode(input.getSecond(), ops, prefix).flatMap(p -> first.encode(input.getFirst(), ops, p));
            }

            public <T> DataResult<Pair<Pair<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                return first.decode(ops, input).flatMap(p1 -> second.decode(ops, p1.getSecond())
                        .map(p2 -> Pair.of(Pair.of(p1.getFirst(), p2.getFirst()), p2.getSecond())));
            }
        };
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }

            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> left = first.decode(ops, input).map(p -> p.mapFirst(Either::left));
                if (left.isSuccess()) return left;
                DataResult<Pair<Either<F, S>, T>> right = second.decode(ops, input).map(p -> p.mapFirst(Either::right));
                if (right.isSuccess()) return right;
                return DataResult.error(() -> "Failed to parse either. First: " + left.error().get().message() + "; Second: " + right.error().get().message());
            }
        };
    }

    /**
     * Here xor is the same as either, so the first codec that decodes wins. DataFixerUpper's xor
     * instead fails when both alternatives decode successfully.
     */
    static <F, S> Codec<Either<F, S>> xor(Codec<F> first, Codec<S> second) { return either(first, second); }

    static <T> Codec<T> withAlternative(Codec<T> primary, Codec<? extends T> alternative) {
        return either(primary, alternative).xmap(e -> e.map(Function.identity(), Function.identity()), Either::left);
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() { if (codec == null) codec = supplier.get(); return codec; }

            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return get().encode(input, ops, prefix); }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return get().decode(ops, input); }
        };
    }

    /**
     * The name argument is ignored here, and the returned codec has no name-based toString, unlike
     * DataFixerUpper's recursive codec.
     */
    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        Codec<A>[] self = new Codec[1];
        self[0] = lazyInitialized(() -> wrapped.apply(self[0]));
        return self[0];
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    static Codec<String> string(int minSize, int maxSize) {
        return STRING.validate(s -> s.length() >= minSize && s.length() <= maxSize ? DataResult.success(s)
                : DataResult.error(() -> "String \"" + s + "\" length outside [" + minSize + ";" + maxSize + "]"));
    }

    static Codec<String> sizeLimitedString(int maxSize) { return string(0, maxSize); }

    default Codec<List<A>> listOf() { return list(this); }

    default Codec<List<A>> listOf(int minSize, int maxSize) { return list(this, minSize, maxSize); }

    default Codec<List<A>> sizeLimitedListOf(int maxSize) { return list(this, 0, maxSize); }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }

            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst())).map(s -> Pair.of(s, p.getSecond())));
            }

            @Override
            public String toString() { return self + "[xmapped]"; }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> checker) { return flatXmap(checker, checker); }

    default Codec<A> orElse(A value) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return self.encode(input, ops, prefix); }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(Pair.of(value, input));
            }
        };
    }

    /**
     * Returns this codec unchanged, so nothing marks its results as stable, unlike DataFixerUpper,
     * which wraps the codec with a stable lifecycle.
     */
    default Codec<A> stable() { return this; }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this, false); }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, false).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) { return MapCodec.optionalField(name, this, true); }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, true).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    /**
     * Identical to dispatch here, with no lifecycle change, whereas DataFixerUpper's
     * dispatchStable marks the dispatched results as stable.
     */
    default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> MapCodec<E> dispatchMap(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap("type", type, codec);
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> typeCodec = this;
        return new MapCodec<>() {
            @SuppressWarnings("unchecked")
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T element = input.get(typeKey);
                if (element == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                return typeCodec.parse(ops, element).flatMap(t -> ((MapCodec<E>) codec.apply(t)).decode(ops, input));
            }

            @SuppressWarnings("unchecked")
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                A t = type.apply(input);
                MapCodec<E> valueCodec = (MapCodec<E>) codec.apply(t);
                prefix.add(typeKey, typeCodec.encodeStart(ops, t));
                return valueCodec.encode(input, ops, prefix);
            }
        };
    }
}
