// Stand-in for the host game's net.minecraft.core.IdMap: values with numeric ids.
package net.minecraft.core;

public interface IdMap<T> extends Iterable<T> {
    int DEFAULT = -1;
    int getId(T value);
    T byId(int id);
    int size();
    default T byIdOrThrow(int id) {
        T value = byId(id);
        if (value == null) throw new IllegalArgumentException("No value with id " + id);
        return value;
    }
}
