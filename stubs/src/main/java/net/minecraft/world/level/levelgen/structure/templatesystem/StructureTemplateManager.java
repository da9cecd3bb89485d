// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager: templates by id.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> structureRepository = new ConcurrentHashMap<>();

    /** Host-facing: an empty manager; templates are added with {@link #put}. */
    public StructureTemplateManager() {}

    public StructureTemplate getOrCreate(ResourceLocation id) { return structureRepository.computeIfAbsent(id, k -> new StructureTemplate()); }

    /** A known template, or one read from data/<namespace>/structure/<path>.nbt on the class path (as data packs ship them). */
    public Optional<StructureTemplate> get(ResourceLocation id) {
        StructureTemplate known = structureRepository.get(id);
        if (known != null) return Optional.of(known);
        StructureTemplate loaded = loadFromResource(id);
        if (loaded != null) structureRepository.put(id, loaded);
        return Optional.ofNullable(loaded);
    }

    private static StructureTemplate loadFromResource(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        ClassLoader[] loaders = {Thread.currentThread().getContextClassLoader(), StructureTemplateManager.class.getClassLoader()};
        for (ClassLoader loader : loaders) {
            if (loader == null) continue;
            try (java.io.InputStream in = loader.getResourceAsStream(path)) {
                if (in == null) continue;
                StructureTemplate template = new StructureTemplate();
                template.load(net.minecraft.core.registries.BuiltInRegistries.BLOCK.asLookup(),
                        net.minecraft.nbt.NbtIo.readCompressed(in, net.minecraft.nbt.NbtAccounter.unlimitedHeap()));
                return template;
            } catch (java.io.IOException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /** Host-facing: makes a template known under this id (for example one read from a mod's data folder). */
    public void put(ResourceLocation id, StructureTemplate template) { structureRepository.put(id, template); }

    public void remove(ResourceLocation id) { structureRepository.remove(id); }
}
