// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: builds and reads one data format (JSON, NBT, ...).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    <U> U convertTo(DynamicOps<U> outOps, T input);

    DataResult<Number> getNumberValue(T input);

    T createNumeric(Number value);

    DataResult<String> getStringValue(T input);

    T createString(String value);

    DataResult<T> mergeToList(T list, T value);

    DataResult<T> mergeToMap(T map, T key, T value);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Stream<T>> getStream(T input);

    T createList(Stream<T> input);

    T remove(T input, String key);

    default T emptyMap() { return createMap(Stream.empty()); }

    default T emptyList() { return createList(Stream.empty()); }

    default Number getNumberValue(T input, Number defaultValue) { return getNumberValue(input).result().orElse(defaultValue); }

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }

    default T createBoolean(boolean value) { return createByte((byte) (value ? 1 : 0)); }

    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (!Objects.equals(prefix, empty())) return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
        return DataResult.success(value);
    }

    default DataResult<T> mergeToList(T list, List<T> values) {
        DataResult<T> result = DataResult.success(list);
        for (T value : values) result = result.flatMap(current -> mergeToList(current, value));
        return result;
    }

    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        DataResult<T> result = DataResult.success(map);
        for (Map.Entry<T, T> entry : values.entrySet()) result = result.flatMap(current -> mergeToMap(current, entry.getKey(), entry.getValue()));
        return result;
    }

    default DataResult<T> mergeToMap(T map, MapLike<T> values) {
        Map<T, T> copy = new LinkedHashMap<>();
        values.entries().forEach(p -> copy.put(p.getFirst(), p.getSecond()));
        return mergeToMap(map, copy);
    }

    default T createMap(Map<T, T> map) { return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()))); }

    /**
     * Copies the pairs into a LinkedHashMap, so a key that occurs twice keeps only its last value;
     * the library's default collects the pairs with a map collector and turns a duplicate key into
     * an error result.
     */
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(stream -> {
            Map<T, T> map = new LinkedHashMap<>();
            stream.forEach(p -> map.put(p.getFirst(), p.getSecond()));
            return MapLike.forMap(map, this);
        });
    }

    default DataResult<ByteBuffer> getByteBuffer(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> list = stream.toList();
            ByteBuffer buffer = ByteBuffer.allocate(list.size());
            for (T element : list) {
                DataResult<Number> number = getNumberValue(element);
                if (number.isError()) return DataResult.error(() -> "Some elements are not bytes: " + input);
                buffer.put(number.getOrThrow().byteValue());
            }
            return DataResult.success(buffer.flip());
        });
    }

    default T createByteList(ByteBuffer input) {
        ByteBuffer copy = input.duplicate().clear();
        List<T> list = new ArrayList<>();
        for (int i = 0; i < copy.capacity(); i++) list.add(createByte(copy.get(i)));
        return createList(list.stream());
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> list = stream.toList();
            if (list.stream().anyMatch(e -> getNumberValue(e).isError())) return DataResult.error(() -> "Some elements are not ints: " + input);
            return DataResult.success(list.stream().mapToInt(e -> getNumberValue(e).getOrThrow().intValue()));
        });
    }

    default T createIntList(IntStream input) { return createList(input.mapToObj(this::createInt)); }

    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> list = stream.toList();
            if (list.stream().anyMatch(e -> getNumberValue(e).isError())) return DataResult.error(() -> "Some elements are not longs: " + input);
            return DataResult.success(list.stream().mapToLong(e -> getNumberValue(e).getOrThrow().longValue()));
        });
    }

    default T createLongList(LongStream input) { return createList(input.mapToObj(this::createLong)); }

    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(map -> {
            T value = map.get(key);
            return value == null ? DataResult.error(() -> "No element " + key + " in the map " + input) : DataResult.success(value);
        });
    }

    default T set(T input, String key, T value) { return mergeToMap(input, createString(key), value).result().orElse(input); }

    default RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }

    default boolean compressMaps() { return false; }

    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).result().orElse(Stream.empty()).map(e -> convertTo(outOps, e)));
    }

    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        return outOps.createMap(getMapValues(input).result().orElse(Stream.empty())
                .map(p -> Pair.of(convertTo(outOps, p.getFirst()), convertTo(outOps, p.getSecond()))));
    }
}
