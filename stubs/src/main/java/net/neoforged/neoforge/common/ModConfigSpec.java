// Stand-in for the host game's net.neoforged.neoforge.common.ModConfigSpec: config values with defaults, ranges, comments and translation keys.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<List<String>, ValueSpec> specs;
    private final Map<List<String>, ConfigValue<?>> values;
    private boolean loaded;
    private java.nio.file.Path file;

    private ModConfigSpec(Map<List<String>, ValueSpec> specs, Map<List<String>, ConfigValue<?>> values) {
        this.specs = Collections.unmodifiableMap(specs);
        this.values = Collections.unmodifiableMap(values);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Host hook: marks the config loaded (values read) or unloaded. */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** Host hook: the file the loaded values were read from, where save() writes them. */
    public void setFile(java.nio.file.Path file) {
        this.file = file;
    }

    /** Writes every value to the config's file: "key = value" lines under [section] headers. */
    public void save() {
        // With no file set, saving does nothing here; NeoForge refuses to save a config that has
        // no loaded file behind it.
        if (file == null) return;
        StringBuilder text = new StringBuilder();
        List<String> section = null;
        for (Map.Entry<List<String>, ConfigValue<?>> entry : values.entrySet()) {
            List<String> path = entry.getKey(), head = path.subList(0, path.size() - 1);
            // Only "key = value" lines are written, without the comments and ranges NeoForge puts
            // in the file. A header is printed only when the parent path changes, so paths
            // [general, a] and [general, b] share one [general] header.
            if (!head.equals(section) && !head.isEmpty()) text.append('[').append(String.join(".", head)).append("]\n");
            section = head;
            Object value = entry.getValue().get();
            // Strings are wrapped in quotes as they are, and other values use toString, so a list
            // of strings prints as [a, b].
            text.append(path.getLast()).append(" = ").append(value instanceof String ? "\"" + value + "\"" : value).append('\n');
        }
        try {
            java.nio.file.Files.createDirectories(file.getParent());
            java.nio.file.Files.writeString(file, text);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The value specs by path: {@code getSpec().get(path)} gives a {@link ValueSpec}. */
    public UnmodifiableConfig getSpec() {
        return new UnmodifiableConfig() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(List<String> path) {
                return (T) specs.get(path);
            }
        };
    }

    /** The config values by path, in definition order. */
    public Map<List<String>, ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final Map<List<String>, ValueSpec> specs = new LinkedHashMap<>();
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> built = new ArrayList<>();
        private String comment;
        private String translationKey;
        private boolean worldRestart;
        private boolean gameRestart;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public Builder translation(String translationKey) {
            this.translationKey = translationKey;
            return this;
        }

        public Builder worldRestart() {
            this.worldRestart = true;
            return this;
        }

        public Builder gameRestart() {
            this.gameRestart = true;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            // A comment or translation key set before push is dropped here; NeoForge keeps it as
            // the comment or key of the section being entered.
            comment = null;
            translationKey = null;
            return this;
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            comment = null;
            translationKey = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.addAll(Arrays.asList(name.split("\\.")));
            return List.copyOf(path);
        }

        private <T, V extends ConfigValue<T>> V add(String name, V value, Object range, Predicate<Object> validator) {
            value.path = path(name);
            specs.put(value.path, new ValueSpec(value.defaultSupplier, range, comment, translationKey, worldRestart, gameRestart, validator));
            values.put(value.path, value);
            built.add(value);
            comment = null;
            translationKey = null;
            worldRestart = false;
            gameRestart = false;
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, () -> defaultValue, o -> o != null && defaultValue.getClass().isInstance(o));
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(path, new ConfigValue<>(this, defaultSupplier), null, validator);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(path, () -> defaultValue, validator);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(this, () -> defaultValue), null, o -> o instanceof Boolean);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(this, () -> defaultValue), new Range<>(Integer.class, min, max),
                    o -> o instanceof Integer i && i >= min && i <= max);
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(path, new LongValue(this, () -> defaultValue), new Range<>(Long.class, min, max),
                    o -> o instanceof Long l && l >= min && l <= max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(this, () -> defaultValue), new Range<>(Double.class, min, max),
                    o -> o instanceof Double d && d >= min && d <= max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(path, new EnumValue<>(this, () -> defaultValue), null, o -> defaultValue.getDeclaringClass().isInstance(o));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<List<? extends T>>(this, () -> defaultValue), null,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator);
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(new LinkedHashMap<>(specs), new LinkedHashMap<>(values));
            for (ConfigValue<?> value : built) value.spec = spec;
            return spec;
        }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final Class<? extends V> clazz;
        private final V min;
        private final V max;

        Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        public Class<? extends V> getClazz() {
            return clazz;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        public boolean test(Object t) {
            return clazz.isInstance(t) && min.compareTo(clazz.cast(t)) <= 0 && max.compareTo(clazz.cast(t)) >= 0;
        }

        @Override
        public String toString() {
            return min + " ~ " + max;
        }
    }

    public static class ValueSpec {
        private final Supplier<?> defaultSupplier;
        private final Object range;
        private final String comment;
        private final String translationKey;
        private final boolean worldRestart;
        private final boolean gameRestart;
        private final Predicate<Object> validator;

        ValueSpec(Supplier<?> defaultSupplier, Object range, String comment, String translationKey,
                  boolean worldRestart, boolean gameRestart, Predicate<Object> validator) {
            this.defaultSupplier = defaultSupplier;
            this.range = range;
            this.comment = comment;
            this.translationKey = translationKey;
            this.worldRestart = worldRestart;
            this.gameRestart = gameRestart;
            this.validator = validator;
        }

        public String getComment() {
            return comment;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        @SuppressWarnings("unchecked")
        public <V extends Comparable<? super V>> Range<V> getRange() {
            return (Range<V>) range;
        }

        public boolean needsWorldRestart() {
            return worldRestart;
        }

        public Class<?> getClazz() {
            Object value = getDefault();
            return value == null ? Object.class : value.getClass();
        }

        public boolean test(Object value) {
            return validator == null || validator.test(value);
        }

        public Object correct(Object value) {
            // An invalid value always falls back to the default here. For a range of 1 ~ 10, the
            // value 15 gives the default, where NeoForge clamps it to 10.
            return test(value) ? value : getDefault();
        }

        public Object getDefault() {
            return defaultSupplier.get();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Builder parent;
        final Supplier<T> defaultSupplier;
        List<String> path;
        ModConfigSpec spec;
        private T value;

        ConfigValue(Builder parent, Supplier<T> defaultSupplier) {
            this.parent = parent;
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() {
            return path;
        }

        /** The current value; the default until {@link #set} stores one. */
        @Override
        public T get() {
            // Here the value lives only in this object, with no loaded config behind it. NeoForge
            // reads the value from the loaded config and throws IllegalStateException when get is
            // called before loading.
            return value != null ? value : defaultSupplier.get();
        }

        public T getRaw() {
            return get();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T value) {
            // The value is kept only in this field, so set(null) brings the default back. NeoForge
            // writes the value into the loaded config instead.
            this.value = value;
        }

        /** Saves the whole config to its file, as NeoForge does. */
        public void save() {
            spec.save();
        }

        /**
         * Nothing is cached here, so there is nothing to clear; NeoForge drops the value it cached
         * from the config.
         */
        public void clearCache() {
        }

        public ModConfigSpec getSpec() {
            return spec;
        }

        public Builder next() {
            return parent;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder parent, Supplier<Boolean> defaultSupplier) {
            super(parent, defaultSupplier);
        }

        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder parent, Supplier<Integer> defaultSupplier) {
            super(parent, defaultSupplier);
        }

        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(Builder parent, Supplier<Long> defaultSupplier) {
            super(parent, defaultSupplier);
        }

        public long getAsLong() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder parent, Supplier<Double> defaultSupplier) {
            super(parent, defaultSupplier);
        }

        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(Builder parent, Supplier<T> defaultSupplier) {
            super(parent, defaultSupplier);
        }
    }
}
