// Stand-in for the host game's net.minecraft.resources.RegistryOps: DynamicOps that also carry the registries, for registry-aware codecs.
package net.minecraft.resources;

import com.mojang.serialization.DelegatingOps;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

public class RegistryOps<T> extends DelegatingOps<T> {
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        super(delegate);
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate instanceof RegistryOps<T> ops ? ops.delegate : delegate, lookupProvider);
    }
    public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> key) {
        return lookupProvider.<E>lookup(key).map(l -> l);
    }
    public <E> Optional<HolderLookup.RegistryLookup<E>> owner(ResourceKey<? extends Registry<? extends E>> key) {
        return lookupProvider.lookup(key);
    }
    public HolderLookup.Provider lookupProvider() { return lookupProvider; }
    public <U> RegistryOps<U> withParent(DynamicOps<U> ops) { return ops == delegate ? (RegistryOps<U>) (Object) this : create(ops, lookupProvider); }
}
