// Stand-in for the host game's net.minecraft.tags.TagKey: a named tag of one registry.
package net.minecraft.tags;

import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Builds a new record on each call. The game interns keys, so equal keys share one
        // instance.
        return new TagKey<>(registry, location);
    }
    public boolean isFor(ResourceKey<? extends Registry<?>> registry) { return this.registry == registry; }
    @SuppressWarnings("unchecked")
    public <E> Optional<TagKey<E>> cast(ResourceKey<? extends Registry<E>> registry) {
        return isFor(registry) ? Optional.of((TagKey<E>) this) : Optional.empty();
    }
    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
