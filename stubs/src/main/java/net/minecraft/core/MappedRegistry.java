// Stand-in for the host game's net.minecraft.core.MappedRegistry: a registry backed by maps, with ids and holders.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<net.minecraft.tags.TagKey<T>, java.util.Set<T>> tags = new java.util.concurrent.ConcurrentHashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
        @Override public ResourceKey<? extends Registry<? extends T>> key() { return MappedRegistry.this.key; }
        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return getHolder(key); }
        @Override public Stream<Holder.Reference<T>> listElements() { return holders(); }
    };

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * This stub has no frozen state, so register accepts entries at any time; the game's
     * MappedRegistry throws once the registry is frozen.
     */
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> key, T value, RegistrationInfo info) {
        if (byLocation.containsKey(key.location())) throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> holder = new Holder.Reference<>(this, key, value);
        toId.put(value, byId.size());
        byId.add(holder);
        byLocation.put(key.location(), holder);
        byKey.put(key, holder);
        byValue.put(value, holder);
        return holder;
    }
    @Override public boolean isEmpty() { return byKey.isEmpty(); }
    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public ResourceLocation getKey(T value) { Holder.Reference<T> h = byValue.get(value); return h == null ? null : h.key().location(); }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public int getId(T value) { return toId.getOrDefault(value, -1); }
    @Override public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }
    @Override public int size() { return byKey.size(); }
    @Override public T get(ResourceKey<T> key) { Holder.Reference<T> h = key == null ? null : byKey.get(key); return h == null ? null : h.value(); }
    @Override public T get(ResourceLocation name) { Holder.Reference<T> h = name == null ? null : byLocation.get(name); return h == null ? null : h.value(); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<ResourceKey<T>> registryKeySet() { return Collections.unmodifiableSet(byKey.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byKey.entrySet().stream().map(e -> Map.entry(e.getKey(), e.getValue().value()))
                .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }
    @Override public boolean containsKey(ResourceLocation name) { return byLocation.containsKey(name); }
    @Override public boolean containsKey(ResourceKey<T> key) { return byKey.containsKey(key); }
    @Override public Optional<Holder.Reference<T>> getHolder(int id) { return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty(); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return Optional.ofNullable(byKey.get(key)); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> h = byValue.get(value); return h != null ? h : Holder.direct(value); }
    @Override public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byId).stream(); }
    @Override public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }
    /** Replaces the members of each given tag (the host binds tags after loading data). */
    public void bindTags(Map<net.minecraft.tags.TagKey<T>, ? extends java.util.Collection<T>> values) {
        values.forEach((tag, members) -> {
            java.util.Set<T> set = Collections.newSetFromMap(new IdentityHashMap<>());
            set.addAll(members);
            tags.put(tag, set);
        });
    }
    boolean isInTag(net.minecraft.tags.TagKey<T> tag, T value) { java.util.Set<T> set = tags.get(tag); return set != null && set.contains(value); }
    @Override public Iterable<Holder<T>> getTagOrEmpty(net.minecraft.tags.TagKey<T> tag) {
        java.util.Set<T> set = tags.get(tag);
        if (set == null) return List.of();
        List<Holder<T>> out = new ArrayList<>();
        for (T value : set) out.add(wrapAsHolder(value));
        return out;
    }
    @Override public Stream<net.minecraft.tags.TagKey<T>> getTagNames() { return tags.keySet().stream(); }
    @Override public Iterator<T> iterator() { return byId.stream().map(Holder.Reference::value).toList().iterator(); }
    @Override public String toString() { return "Registry[" + key + "]"; }
}
