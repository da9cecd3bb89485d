// Stand-in for the host game's net.minecraft.core.Registry: a keyed registry of values (see MappedRegistry).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends IdMap<T> {
    ResourceKey<? extends Registry<T>> key();
    ResourceLocation getKey(T value);
    Optional<ResourceKey<T>> getResourceKey(T value);
    T get(ResourceKey<T> key);
    T get(ResourceLocation name);
    Set<ResourceLocation> keySet();
    Set<ResourceKey<T>> registryKeySet();
    Set<Map.Entry<ResourceKey<T>, T>> entrySet();
    boolean containsKey(ResourceLocation name);
    boolean containsKey(ResourceKey<T> key);
    Optional<Holder.Reference<T>> getHolder(int id);
    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);
    Holder<T> wrapAsHolder(T value);
    Stream<Holder.Reference<T>> holders();
    HolderLookup.RegistryLookup<T> asLookup();
    Iterable<Holder<T>> getTagOrEmpty(net.minecraft.tags.TagKey<T> tag);
    Stream<net.minecraft.tags.TagKey<T>> getTagNames();

    default ResourceLocation getKeyOrNull(T value) { return getKey(value); }
    default Optional<T> getOptional(ResourceLocation name) { return Optional.ofNullable(get(name)); }
    default Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(get(key)); }
    default T getOrThrow(ResourceKey<T> key) {
        T value = get(key);
        if (value == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return value;
    }
    default Optional<Holder.Reference<T>> getHolder(ResourceLocation name) {
        return getHolder(ResourceKey.create(key(), name));
    }
    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }
    default Optional<Holder.Reference<T>> getRandom(net.minecraft.util.RandomSource random) {
        int size = size();
        return size == 0 ? Optional.empty() : getHolder(random.nextInt(size));
    }
    default com.mojang.serialization.Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
                id -> containsKey(id) ? com.mojang.serialization.DataResult.success(get(id))
                        : com.mojang.serialization.DataResult.error(() -> "Unknown registry key in " + key() + ": " + id),
                value -> getResourceKey(value).map(k -> com.mojang.serialization.DataResult.success(k.location()))
                        .orElseGet(() -> com.mojang.serialization.DataResult.error(() -> "Unknown registry element in " + key() + ": " + value)));
    }
    default com.mojang.serialization.Codec<Holder<T>> holderByNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
                id -> getHolder(id).<com.mojang.serialization.DataResult<Holder<T>>>map(com.mojang.serialization.DataResult::success)
                        .orElseGet(() -> com.mojang.serialization.DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                holder -> holder.unwrapKey().map(k -> com.mojang.serialization.DataResult.success(k.location()))
                        .orElseGet(() -> com.mojang.serialization.DataResult.error(() -> "Unregistered holder in " + key() + ": " + holder)));
    }
    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }
    default boolean containsValue(T value) { return getResourceKey(value).isPresent(); }

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, ResourceLocation.parse(name), value);
    }
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation name, T value) {
        return register(registry, ResourceKey.create(registry.key(), name), value);
    }
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((WritableRegistry<V>) registry).register(key, value, RegistrationInfo.BUILT_IN);
        return value;
    }
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((WritableRegistry<T>) registry).register(key, value, RegistrationInfo.BUILT_IN);
    }
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation name, T value) {
        return registerForHolder(registry, ResourceKey.create(registry.key(), name), value);
    }
}
