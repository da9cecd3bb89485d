// Stand-in for the host game's net.minecraft.world.level.chunk.ChunkGenerator: fills chunks of a level; the codec is
// dispatched by "type" over BuiltInRegistries.CHUNK_GENERATOR.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class ChunkGenerator {
    public static final Codec<ChunkGenerator> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(ChunkGenerator input, DynamicOps<T> ops, T prefix) {
            MapCodec<ChunkGenerator> codec = (MapCodec<ChunkGenerator>) input.codec();
            ResourceLocation type = BuiltInRegistries.CHUNK_GENERATOR.getKey(input.codec());
            if (type == null) return DataResult.error(() -> "Unregistered chunk generator codec " + input.codec());
            return codec.encode(input, ops, ops.mapBuilder()).add("type", ops.createString(type.toString())).build(prefix);
        }

        @Override
        public <T> DataResult<Pair<ChunkGenerator, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T typeValue = map.get("type");
                if (typeValue == null) return DataResult.error(() -> "Missing chunk generator type");
                return ops.getStringValue(typeValue).flatMap(name -> {
                    ResourceLocation id = ResourceLocation.tryParse(name);
                    MapCodec<? extends ChunkGenerator> codec = id == null ? null : BuiltInRegistries.CHUNK_GENERATOR.get(id);
                    if (codec == null) return DataResult.error(() -> "Unknown chunk generator type " + name);
                    return codec.decode(ops, map).map(generator -> Pair.of((ChunkGenerator) generator, input));
                });
            });
        }
    };

    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public BiomeSource getBiomeSource() { return biomeSource; }

    public ChunkGeneratorStructureState createState(List<Holder<net.minecraft.world.level.levelgen.structure.StructureSet>> sets,
                                                    RandomState randomState, long seed) {
        return ChunkGeneratorStructureState.create(randomState, seed, sets);
    }

    public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender, StructureManager structureManager, ChunkAccess chunk) {
        // Fills biomes on the caller's thread and returns a completed future, while Minecraft runs
        // this on a background executor.
        chunk.fillBiomesFromNoise(biomeSource, randomState.sampler());
        return CompletableFuture.completedFuture(chunk);
    }

    public abstract void applyCarvers(WorldGenRegion level, long seed, RandomState randomState, BiomeManager biomeManager,
                                      StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step);

    public abstract void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState randomState, ChunkAccess chunk);

    public abstract void spawnOriginalMobs(WorldGenRegion level);

    public abstract int getGenDepth();

    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk);

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState);

    public abstract void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos);

    public int getSpawnHeight(LevelHeightAccessor level) { return 64; }

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return getBaseHeight(x, z, type, level, randomState);
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return getBaseHeight(x, z, type, level, randomState) - 1;
    }

    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(Holder<Biome> biome, StructureManager structureManager,
                                                                      MobCategory category, BlockPos pos) {
        // Structure spawn overrides are ignored here, so the biome's list always applies, while
        // Minecraft first checks structures at the position through the structure manager.
        return biome.value().getMobSettings().getMobs(category);
    }

    /**
     * Empty here, while Minecraft places the chunk's structure starts from the structure sets.
     */
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager,
                                 ChunkAccess chunk, StructureTemplateManager templateManager) {}

    /**
     * Empty here, while Minecraft records references to structure starts in nearby chunks.
     */
    public void createReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {}

    /**
     * Empty here, while Minecraft places the biome's features and structure pieces in the chunk.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {}
}
