// Stand-in for the host game's net.neoforged.neoforge.registries.DeferredHolder: a registry entry that resolves once its registry event ran.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /** Called by {@link DeferredRegister} once the entry is in its registry. */
    void bind(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private T resolve() {
        if (value == null) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) value = (T) registry.get(key.location());
        }
        return value;
    }

    @Override
    public T get() {
        T resolved = resolve();
        if (resolved == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return resolved;
    }

    @Override
    public T value() {
        return get();
    }

    @Override
    public boolean isBound() {
        return resolve() != null;
    }

    @Override
    public boolean is(ResourceLocation id) {
        return id.equals(key.location());
    }

    @Override
    public boolean is(ResourceKey<R> resourceKey) {
        return resourceKey.equals(key);
    }

    @Override
    public boolean is(Predicate<ResourceKey<R>> filter) {
        return filter.test(key);
    }

    /** Asks the registry's own holder of this entry. */
    @Override
    @SuppressWarnings("unchecked")
    public boolean is(TagKey<R> tag) {
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
        return registry != null && registry.getHolder(key).map(h -> h.is(tag)).orElse(false);
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public Kind kind() {
        return Kind.REFERENCE;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public String getRegisteredName() {
        return key.location().toString();
    }

    @Override
    public boolean equals(Object o) {
        // Only another DeferredHolder with an equal key counts as equal here, whereas NeoForge's
        // DeferredHolder also equals any reference Holder with the same key.
        return o instanceof DeferredHolder<?, ?> h && h.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
