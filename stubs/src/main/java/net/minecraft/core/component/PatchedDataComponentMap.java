// Stand-in for the host game's net.minecraft.core.component.PatchedDataComponentMap: an item's default components plus the stack's own changes.
package net.minecraft.core.component;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) { this(prototype, new LinkedHashMap<>()); }
    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) { this.prototype = prototype; this.patch = patch; }

    public static PatchedDataComponentMap fromPatch(DataComponentMap prototype, DataComponentPatch patch) {
        PatchedDataComponentMap map = new PatchedDataComponentMap(prototype);
        map.applyPatch(patch);
        return map;
    }

    @SuppressWarnings("unchecked")
    @Override public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        return changed != null ? (T) changed.orElse(null) : prototype.get(type);
    }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        DataComponentType<?> key = type;
        T old = (T) get(key);
        if (value == null) { remove(key); return old; }
        if (java.util.Objects.equals(value, prototype.get(key))) patch.remove(key); else patch.put(key, Optional.of(value));
        return old;
    }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (prototype.has(type)) patch.put(type, Optional.empty()); else patch.remove(type);
        return old;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyPatch(DataComponentPatch other) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : other.entrySet()) {
            if (e.getValue().isPresent()) set((DataComponentType) e.getKey(), e.getValue().get());
            else remove(e.getKey());
        }
    }
    public void setAll(DataComponentMap other) { for (DataComponentType<?> type : other.keySet()) setUnchecked(type, other.get(type)); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setUnchecked(DataComponentType type, Object value) { set(type, value); }
    public DataComponentPatch asPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        patch.forEach((type, value) -> { if (value.isPresent()) setUnchecked(builder, type, value.get()); else builder.remove(type); });
        return builder.build();
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setUnchecked(DataComponentPatch.Builder builder, DataComponentType type, Object value) { builder.set(type, value); }
    public PatchedDataComponentMap copy() { return new PatchedDataComponentMap(prototype, new LinkedHashMap<>(patch)); }
    @Override public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new HashSet<>(prototype.keySet());
        patch.forEach((type, value) -> { if (value.isPresent()) keys.add(type); else keys.remove(type); });
        return keys;
    }
    @Override public boolean equals(Object o) {
        return this == o || o instanceof PatchedDataComponentMap m && prototype.equals(m.prototype) && patch.equals(m.patch);
    }
    @Override public int hashCode() { return prototype.hashCode() * 31 + patch.hashCode(); }
    @Override public String toString() { return "{" + prototype + " + " + asPatch() + "}"; }
}
