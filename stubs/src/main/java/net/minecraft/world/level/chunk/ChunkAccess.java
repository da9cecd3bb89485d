// Stand-in for the host game's net.minecraft.world.level.chunk.ChunkAccess: a chunk's sections, block entities, biomes,
// heightmaps, structure starts/references and attachments.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class ChunkAccess extends AttachmentHolder implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private final Map<Structure, Set<Long>> structureReferences = new HashMap<>();
    @Nullable
    private Holder<Biome>[] biomes;
    protected volatile boolean unsaved;

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor levelHeightAccessor) {
        this.chunkPos = pos;
        this.levelHeightAccessor = levelHeightAccessor;
        this.sections = new LevelChunkSection[levelHeightAccessor.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return chunkPos; }

    public LevelChunkSection[] getSections() { return sections; }

    public LevelChunkSection getSection(int index) { return sections[index]; }

    public int getHighestFilledSectionIndex() {
        for (int i = sections.length - 1; i >= 0; i--) if (!sections[i].hasOnlyAir()) return i;
        return -1;
    }

    @Override
    public int getMinBuildHeight() { return levelHeightAccessor.getMinBuildHeight(); }

    @Override
    public int getHeight() { return levelHeightAccessor.getHeight(); }

    public LevelHeightAccessor getHeightAccessorForGeneration() { return this; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(y)].getBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15);
    }

    /** Sets the state and returns the old one, or null when nothing changed. */
    @Nullable
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving);

    public abstract void setBlockEntity(BlockEntity blockEntity);

    public abstract void addEntity(net.minecraft.world.entity.Entity entity);

    public void removeBlockEntity(BlockPos pos) { blockEntities.remove(pos); }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * Only placed block entities are listed, while Minecraft's version also includes positions of
     * pending block entity data.
     */
    public Set<BlockPos> getBlockEntitiesPos() { return Set.copyOf(blockEntities.keySet()); }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    public boolean hasPrimedHeightmap(Heightmap.Types type) { return heightmaps.containsKey(type); }

    /** The highest taken Y of the column, as the heightmap records it. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        Heightmap map = heightmaps.get(type);
        if (map == null) {
            map = getOrCreateHeightmapUnprimed(type);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int cx = 0; cx < 16; cx++) for (int cz = 0; cz < 16; cz++)
                for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
                    if (type.isOpaque().test(getBlockState(pos.set(cx, y, cz)))) { map.setHeight(cx, cz, y + 1); break; }
                }
        }
        return map.getFirstAvailable(x & 15, z & 15) - 1;
    }

    @Nullable
    public StructureStart getStartForStructure(Structure structure) { return structureStarts.get(structure); }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
        unsaved = true;
    }

    public Map<Structure, StructureStart> getAllStarts() { return Collections.unmodifiableMap(structureStarts); }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        structureStarts.clear();
        structureStarts.putAll(starts);
        unsaved = true;
    }

    public Set<Long> getReferencesForStructure(Structure structure) {
        return structureReferences.getOrDefault(structure, Set.of());
    }

    public void addReferenceForStructure(Structure structure, long reference) {
        structureReferences.computeIfAbsent(structure, s -> new HashSet<>()).add(reference);
        unsaved = true;
    }

    public Map<Structure, Set<Long>> getAllReferences() { return Collections.unmodifiableMap(structureReferences); }

    public void setAllReferences(Map<Structure, Set<Long>> references) {
        structureReferences.clear();
        references.forEach((k, v) -> structureReferences.put(k, new HashSet<>(v)));
        unsaved = true;
    }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }

    public boolean isUnsaved() { return unsaved; }

    /** The biome at quart coordinates (block >> 2); null until biomes were filled. */
    @Nullable
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        // Minecraft reads each section's biome palette and never gives null, while here biomes
        // live in one chunk-wide array set by fillBiomesFromNoise.
        if (biomes == null) return null;
        int minQuart = getMinBuildHeight() >> 2;
        int qy = Math.max(0, Math.min((getHeight() >> 2) - 1, quartY - minQuart));
        return biomes[((qy << 2) | (quartZ & 3)) << 2 | (quartX & 3)];
    }

    @SuppressWarnings("unchecked")
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int quartHeight = getHeight() >> 2;
        int minQuart = getMinBuildHeight() >> 2;
        Holder<Biome>[] filled = new Holder[quartHeight * 16];
        int baseX = chunkPos.getMinBlockX() >> 2, baseZ = chunkPos.getMinBlockZ() >> 2;
        for (int qy = 0; qy < quartHeight; qy++) for (int qz = 0; qz < 4; qz++) for (int qx = 0; qx < 4; qx++)
            filled[((qy << 2) | qz) << 2 | qx] = resolver.getNoiseBiome(baseX + qx, minQuart + qy, baseZ + qz, sampler);
        this.biomes = filled;
        unsaved = true;
    }
}
