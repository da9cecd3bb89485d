// Stand-in for the host game's net.minecraft.core.RegistryAccess: the set of registries a level or server sees.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(Map.of()).freeze();

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);
    Stream<RegistryEntry<?>> registries();

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
    @Override default Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return registries().map(RegistryEntry::key); }
    @Override default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }
    default Frozen freeze() {
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
        registries().forEach(e -> map.put(e.key(), e.value()));
        return new ImmutableRegistryAccess(map).freeze();
    }

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
        for (Registry<?> registry : registries) map.put(registry.key(), registry);
        // Copies the registries present at the call, so one added to the source registry later is
        // not seen; the game's version looks each key up in the source registry at query time.
        return new ImmutableRegistryAccess(map).freeze();
    }

    interface Frozen extends RegistryAccess {}

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
        @SuppressWarnings("unchecked")
        static <T> RegistryEntry<T> of(ResourceKey<? extends Registry<?>> key, Registry<?> value) {
            return new RegistryEntry<>((ResourceKey<? extends Registry<T>>) key, (Registry<T>) value);
        }
    }

    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries;

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
            for (Registry<?> registry : registries) map.put(registry.key(), registry);
            this.registries = map;
        }
        public ImmutableRegistryAccess(Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries) {
            this.registries = new LinkedHashMap<>(registries);
        }
        public ImmutableRegistryAccess(Stream<RegistryEntry<?>> entries) {
            Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
            entries.forEach(e -> map.put(e.key(), e.value()));
            this.registries = map;
        }
        @SuppressWarnings("unchecked")
        @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }
        @Override public Stream<RegistryEntry<?>> registries() {
            return registries.entrySet().stream().map(e -> RegistryEntry.of(e.getKey(), e.getValue()));
        }
        /**
         * Wraps this access without calling freeze on any registry it holds, unlike the game,
         * where freezing the access also freezes each registry.
         */
        @Override public Frozen freeze() {
            ImmutableRegistryAccess self = this;
            return new Frozen() {
                @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) { return self.registry(key); }
                @Override public Stream<RegistryEntry<?>> registries() { return self.registries(); }
                @Override public Frozen freeze() { return this; }
            };
        }
    }
}
