// Stand-in host: the overworld's terrain, a flat world of bedrock, stone, dirt and grass on plains; from x = 1,000,000 on
// (where capsule rooms look for their source) a desert of sand dunes 66 to 69 high. Its structure sets place the desert
// pyramid and AE2's meteorite.
package standin;

import com.mojang.serialization.MapCodec;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

public final class FlatGenerator extends ChunkGenerator {
    public static final int SURFACE = 63;
    private static final int MIN_Y = -64;
    public static final int DESERT_X = 1_000_000;
    /** Registered like the game's own generators, so the overworld's generator encodes through ChunkGenerator.CODEC. */
    public static final MapCodec<FlatGenerator> CODEC = net.minecraft.core.Registry.register(
            net.minecraft.core.registries.BuiltInRegistries.CHUNK_GENERATOR, ResourceLocation.withDefaultNamespace("flat"), MapCodec.unit(FlatGenerator::new));
    private static final Holder<Biome> PLAINS = FixedBiomeSource.byId(ResourceLocation.withDefaultNamespace("plains"));
    private static final Holder<Biome> DESERT = FixedBiomeSource.byId(ResourceLocation.withDefaultNamespace("desert"));

    public FlatGenerator() {
        super(new Regions());
    }

    /** Plains west of DESERT_X, desert from it on (the host's one biome-source codec writes it as plains). */
    private static final class Regions extends FixedBiomeSource {
        Regions() {
            super(PLAINS);
        }

        @Override
        public Set<Holder<Biome>> possibleBiomes() {
            return Set.of(PLAINS, DESERT);
        }

        @Override
        public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
            return x << 2 >= DESERT_X ? DESERT : PLAINS;
        }
    }

    /** The top solid block of a column. */
    public static int surface(int x, int z) {
        return x < DESERT_X ? SURFACE : 66 + Math.floorMod((x >> 3) * 31 + (z >> 3) * 17, 4);
    }

    @Override
    public ChunkGeneratorStructureState createState(List<Holder<StructureSet>> sets, RandomState randomState, long seed) {
        // The structure sets passed in are ignored and only these two are ever placed, unlike the
        // game's ChunkGenerator, which builds its state from the sets it is given.
        return super.createState(List.of(
                set(BuiltinStructures.DESERT_PYRAMID, new RandomSpreadStructurePlacement(32, 8, 14357617)),
                set(BuiltinStructures.METEORITE, new RandomSpreadStructurePlacement(32, 8, 124895654))), randomState, seed);
    }

    private static Holder<StructureSet> set(net.minecraft.resources.ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> key,
            RandomSpreadStructurePlacement placement) {
        return Holder.direct(new StructureSet(List.of(new StructureSet.StructureSelectionEntry(
                BuiltinStructures.REGISTRY.getHolderOrThrow(key), 1)), placement));
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    private static BlockState at(int x, int y, int z) {
        int top = surface(x, z);
        if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        if (y < top - 3) return Blocks.STONE.defaultBlockState();
        if (y > top) return Blocks.AIR.defaultBlockState();
        if (x >= DESERT_X) return Blocks.SAND.defaultBlockState();
        return y < top ? Blocks.DIRT.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
            StructureManager structureManager, ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int x0 = chunk.getPos().getMinBlockX();
        int z0 = chunk.getPos().getMinBlockZ();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int top = surface(x0 + x, z0 + z);
                for (int y = MIN_Y; y <= top; y++) chunk.setBlockState(pos.set(x0 + x, y, z0 + z), at(x0 + x, y, z0 + z), false);
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState randomState, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {
    }

    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getSeaLevel() {
        return SURFACE;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // Every heightmap type gets the same answer, one above the column's top solid block: 64 on
        // the plains, and 67 to 70 in the desert.
        return surface(x, z) + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        BlockState[] column = new BlockState[surface(x, z) - MIN_Y + 1];
        Arrays.setAll(column, i -> at(x, MIN_Y + i, z));
        return new NoiseColumn(MIN_Y, column);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
    }
}
