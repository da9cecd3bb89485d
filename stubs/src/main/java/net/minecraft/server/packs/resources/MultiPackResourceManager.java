// Stand-in for the host game's net.minecraft.server.packs.resources.MultiPackResourceManager: a resource manager over packs
// that are directories (a mod's resources root holding assets/ and data/); later packs win.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Reads packs straight from directories and applies no pack filters, unlike the game's manager
 * built on PackResources.
 */
public class MultiPackResourceManager implements ResourceManager {
    /** A pack: its id and its root directory (the one holding assets/ and data/). */
    public record Pack(String id, Path root) {
    }

    private final PackType type;
    private final List<Pack> packs;

    public MultiPackResourceManager(PackType type, List<Pack> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    private Path typeRoot(Pack pack) { return pack.root().resolve(type.getDirectory()); }

    private Path file(Pack pack, ResourceLocation location) { return typeRoot(pack).resolve(location.getNamespace()).resolve(location.getPath()); }

    private static Resource resource(Pack pack, Path file) { return new Resource(pack.id(), () -> Files.newInputStream(file)); }

    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (Pack pack : packs) {
            Path root = typeRoot(pack);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> children = Files.list(root)) {
                children.filter(Files::isDirectory).forEach(p -> namespaces.add(p.getFileName().toString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return namespaces;
    }

    public Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = getResourceStack(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        for (Pack pack : packs) {
            Path file = file(pack, location);
            if (Files.isRegularFile(file)) stack.add(resource(pack, file));
        }
        return stack;
    }

    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> result = new TreeMap<>();
        for (Pack pack : packs) {
            Path root = typeRoot(pack);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespaceDir : namespaces.filter(Files::isDirectory).toList()) {
                    String namespace = namespaceDir.getFileName().toString();
                    Path base = namespaceDir.resolve(path);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        // Files ending in .mcmeta are listed like any other file in this stub,
                        // whereas the game treats them as metadata and leaves them out of
                        // listings.
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String relative = namespaceDir.relativize(file).toString().replace('\\', '/');
                            ResourceLocation location = ResourceLocation.tryBuild(namespace, relative);
                            if (location != null && filter.test(location)) {
                                result.computeIfAbsent(location, l -> new ArrayList<>()).add(resource(pack, file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return result;
    }

    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> result = new LinkedHashMap<>();
        listResourceStacks(path, filter).forEach((location, stack) -> result.put(location, stack.get(stack.size() - 1)));
        return result;
    }
}
