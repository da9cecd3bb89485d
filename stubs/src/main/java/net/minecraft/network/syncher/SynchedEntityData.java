// Stand-in for the host game's net.minecraft.network.syncher.SynchedEntityData: an entity's synced values, by accessor id.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_REGISTRY = new HashMap<>();

    private final SyncedDataHolder entity;
    private final Map<Integer, DataItem<?>> itemsById;
    private boolean isDirty;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, DataItem<?>> itemsById) {
        this.entity = entity;
        this.itemsById = itemsById;
    }

    /** A new accessor id for the class: one after the last id of the class or its nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        // No upper bound is checked, unlike the game, which throws once a class's next id would
        // pass 254.
        int id;
        if (ID_REGISTRY.containsKey(clazz)) {
            id = ID_REGISTRY.get(clazz) + 1;
        } else {
            int last = -1;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_REGISTRY.containsKey(c)) {
                    last = ID_REGISTRY.get(c);
                    break;
                }
            }
            id = last + 1;
        }
        ID_REGISTRY.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) itemsById.get(accessor.id());
        if (item == null) throw new IllegalArgumentException("Unknown data accessor " + accessor.id() + " for " + entity);
        return item;
    }

    public boolean has(EntityDataAccessor<?> accessor) { return itemsById.containsKey(accessor.id()); }

    public <T> T get(EntityDataAccessor<T> accessor) { return getItem(accessor).getValue(); }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.getValue())) {
            item.setValue(value);
            entity.onSyncedDataUpdated(accessor);
            item.setDirty(true);
            isDirty = true;
        }
    }

    public boolean isDirty() { return isDirty; }

    /** The changed values since the last call, and clears the dirty marks. */
    public List<DataValue<?>> packDirty() {
        if (!isDirty) return null;
        List<DataValue<?>> values = new ArrayList<>();
        for (DataItem<?> item : itemsById.values()) {
            if (item.isDirty()) {
                item.setDirty(false);
                values.add(item.value());
            }
        }
        isDirty = false;
        return values;
    }

    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> values = new ArrayList<>();
        for (DataItem<?> item : itemsById.values()) if (!item.isSetToDefault()) values.add(item.value());
        return values.isEmpty() ? null : values;
    }

    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            // Unlike the game, which throws when a value's serializer differs from the item's,
            // this stub assigns the value without comparing serializers.
            DataItem<Object> item = (DataItem<Object>) itemsById.get(value.id());
            if (item != null) {
                item.setValue(value.value());
                entity.onSyncedDataUpdated(item.getAccessor());
            }
        }
        entity.onSyncedDataUpdated(values);
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        public EntityDataAccessor<T> getAccessor() { return accessor; }

        public void setValue(T value) { this.value = value; }

        public T getValue() { return value; }

        public boolean isDirty() { return dirty; }

        public void setDirty(boolean dirty) { this.dirty = dirty; }

        public boolean isSetToDefault() { return Objects.equals(initialValue, value); }

        public DataValue<T> value() { return DataValue.create(accessor, value); }
    }

    /**
     * The game's DataValue can also write itself to a buffer and read itself back from one; this
     * stub record carries only the three values.
     */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public static <T> DataValue<T> create(EntityDataAccessor<T> accessor, T value) {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, DataItem<?>> itemsById = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (itemsById.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            itemsById.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        /**
         * The game's builder throws if any id below the class's defined count was left undefined;
         * this stub builds from whatever was defined.
         */
        public SynchedEntityData build() { return new SynchedEntityData(entity, itemsById); }
    }
}
