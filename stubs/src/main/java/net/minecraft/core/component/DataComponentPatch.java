// Stand-in for the host game's net.minecraft.core.component.DataComponentPatch: components set or removed relative to an item's defaults.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) { this.map = map; }

    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) { return (Optional<? extends T>) map.get(type); }
    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return Collections.unmodifiableSet(map.entrySet()); }
    public int size() { return map.size(); }
    public boolean isEmpty() { return map.isEmpty(); }
    public static Builder builder() { return new Builder(); }

    @Override public boolean equals(Object o) { return this == o || o instanceof DataComponentPatch p && map.equals(p.map); }
    @Override public int hashCode() { return map.hashCode(); }
    @Override public String toString() {
        StringBuilder out = new StringBuilder("{");
        // Entries print sorted by the key's text in this stub, while the game prints them in the
        // patch map's own order.
        map.entrySet().stream().sorted(java.util.Comparator.comparing(e -> String.valueOf(e.getKey()))).forEach(e -> {
            if (out.length() > 1) out.append(", ");
            if (e.getValue().isPresent()) out.append(e.getKey()).append("=>").append(e.getValue().get());
            else out.append('!').append(e.getKey());
        });
        return out.append('}').toString();
    }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();
        public <T> Builder set(DataComponentType<T> type, T value) { map.put(type, Optional.of(value)); return this; }
        public <T> Builder remove(DataComponentType<T> type) { map.put(type, Optional.empty()); return this; }
        public DataComponentPatch build() { return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map)); }
    }
}
