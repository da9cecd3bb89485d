// Stand-in for the host game's net.minecraft.server.packs.resources.ResourceManager: the files of all loaded packs.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public interface ResourceManager extends ResourceProvider {
    Set<String> getNamespaces();

    /** Every pack's copy of the file, lowest priority first. */
    List<Resource> getResourceStack(ResourceLocation location);

    /** The top copy of each file under the path whose location passes the filter. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);

    enum Empty implements ResourceManager {
        INSTANCE;

        public Set<String> getNamespaces() { return Set.of(); }

        public Optional<Resource> getResource(ResourceLocation location) { return Optional.empty(); }

        public List<Resource> getResourceStack(ResourceLocation location) { return List.of(); }

        public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) { return Map.of(); }

        public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
    }
}
