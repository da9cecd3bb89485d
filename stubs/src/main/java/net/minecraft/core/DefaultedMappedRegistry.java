// Stand-in for the host game's net.minecraft.core.DefaultedMappedRegistry: MappedRegistry whose lookups fall back to a default entry.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }
    private T defaultValue() { return super.get(defaultKey); }
    @Override public ResourceLocation getDefaultKey() { return defaultKey; }
    @Override public ResourceLocation getKey(T value) { ResourceLocation id = super.getKey(value); return id == null ? defaultKey : id; }
    @Override public T get(ResourceLocation name) { T value = super.get(name); return value == null ? defaultValue() : value; }
    @Override public T get(ResourceKey<T> key) { T value = super.get(key); return value == null ? defaultValue() : value; }
    @Override public Optional<T> getOptional(ResourceLocation name) { return Optional.ofNullable(super.get(name)); }
    @Override public T byId(int id) { T value = super.byId(id); return value == null ? defaultValue() : value; }
    @Override public int getId(T value) { int id = super.getId(value); return id == -1 ? super.getId(defaultValue()) : id; }
}
