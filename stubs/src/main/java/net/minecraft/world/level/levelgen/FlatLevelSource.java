// Stand-in for the host game's net.minecraft.world.level.levelgen.FlatLevelSource: layered flat terrain from the bottom of the
// world up (the stand-in takes the layers directly instead of FlatLevelGeneratorSettings).
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

public class FlatLevelSource extends ChunkGenerator {
    /**
     * Reads a biome_source and a list of block ids named layers; the game's flat generator codec
     * holds its layers under a settings field. Only each block's default state is written, so
     * another state comes back as the default.
     */
    public static final MapCodec<FlatLevelSource> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource),
            Codec.list(ResourceLocation.CODEC).fieldOf("layers").forGetter(g -> g.layers.stream()
                    .map(s -> BuiltInRegistries.BLOCK.getKey(s.getBlock())).toList())
    ).apply(i, (biomes, ids) -> new FlatLevelSource(biomes, ids.stream().map(id -> {
        Block block = BuiltInRegistries.BLOCK.get(id);
        return (block == null ? Blocks.AIR : block).defaultBlockState();
    }).toList())));

    private final List<BlockState> layers;

    /** Layers from the bottom of the world upward, one block each. */
    public FlatLevelSource(BiomeSource biomeSource, List<BlockState> layers) {
        super(biomeSource);
        this.layers = List.copyOf(layers);
    }

    /** Bedrock, two dirt and grass on top, with the grass at y = -61 as in a vanilla flat world. */
    public static FlatLevelSource classicFlat(BiomeSource biomeSource) {
        return new FlatLevelSource(biomeSource, List.of(Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState()));
    }

    public List<BlockState> getLayers() { return layers; }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        Heightmap ocean = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap surface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);
        for (int i = 0; i < Math.min(layers.size(), chunk.getHeight()); i++) {
            BlockState state = layers.get(i);
            if (state.isAir()) continue;
            int y = chunk.getMinBuildHeight() + i;
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                chunk.setBlockState(pos.set(x, y, z), state, false);
                ocean.update(x, y, z, state);
                surface.update(x, y, z, state);
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        for (int i = Math.min(layers.size(), level.getHeight()) - 1; i >= 0; i--) {
            if (type.isOpaque().test(layers.get(i))) return level.getMinBuildHeight() + i + 1;
        }
        return level.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        BlockState[] column = new BlockState[level.getHeight()];
        for (int i = 0; i < column.length; i++) column[i] = i < layers.size() ? layers.get(i) : Blocks.AIR.defaultBlockState();
        return new NoiseColumn(level.getMinBuildHeight(), column);
    }

    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager,
                             ChunkAccess chunk, GenerationStep.Carving step) {}

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {}

    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {}

    @Override
    public int getGenDepth() { return 384; }

    @Override
    public int getSeaLevel() { return -63; }

    @Override
    public int getMinY() { return 0; }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {}
}
