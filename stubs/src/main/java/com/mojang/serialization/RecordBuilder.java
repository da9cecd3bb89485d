// Stand-in for DataFixerUpper's com.mojang.serialization.RecordBuilder: collects the fields of an encoded map.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> add(DataResult<T> key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, T value) { return add(ops().createString(key), value); }

    default RecordBuilder<T> add(String key, DataResult<T> value) { return add(ops().createString(key), value); }

    default <E> RecordBuilder<T> add(String key, E input, Encoder<E> encoder) { return add(key, encoder.encodeStart(ops(), input)); }

    default DataResult<T> build(DataResult<T> prefix) { return prefix.flatMap(this::build); }

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> entries = new LinkedHashMap<>();
        private DataResult<?> errors = DataResult.success(null);

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }

        public DynamicOps<T> ops() { return ops; }

        public RecordBuilder<T> add(T key, T value) { entries.put(key, value); return this; }

        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.partialOrResult().ifPresent(v -> entries.put(key, v));
            return withErrorsFrom(value);
        }

        public RecordBuilder<T> add(DataResult<T> key, DataResult<T> value) {
            if (key.partialOrResult().isPresent() && value.partialOrResult().isPresent())
                entries.put(key.partialOrResult().get(), value.partialOrResult().get());
            return withErrorsFrom(key).withErrorsFrom(value);
        }

        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            if (result instanceof DataResult.Error<?> e) {
                DataResult<?> before = errors;
                errors = before instanceof DataResult.Error<?> b
                        ? DataResult.error(() -> b.message() + "; " + e.message()) : DataResult.error(e.messageSupplier());
            }
            return this;
        }

        /**
         * The collected entries and errors stay in place after building, so a second build sees
         * them again; the library's builder starts afresh after each build.
         */
        public DataResult<T> build(T prefix) {
            DataResult<T> built = prefix == null || prefix.equals(ops.empty())
                    ? DataResult.success(ops.createMap(entries)) : ops.mergeToMap(prefix, entries);
            if (errors instanceof DataResult.Error<?> e) {
                return DataResult.error(e.messageSupplier(), built.partialOrResult().orElse(ops.createMap(entries)));
            }
            return built;
        }
    }
}
