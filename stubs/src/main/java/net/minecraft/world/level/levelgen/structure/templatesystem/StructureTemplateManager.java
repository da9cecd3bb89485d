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

    public Optional<StructureTemplate> get(ResourceLocation id) { return Optional.ofNullable(structureRepository.get(id)); }

    /** Host-facing: makes a template known under this id (for example one read from a mod's data folder). */
    public void put(ResourceLocation id, StructureTemplate template) { structureRepository.put(id, template); }

    public void remove(ResourceLocation id) { structureRepository.remove(id); }
}
