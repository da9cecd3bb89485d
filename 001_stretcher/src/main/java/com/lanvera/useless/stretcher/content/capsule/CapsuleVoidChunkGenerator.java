/*
 * Defines a chunk generator that writes no blocks: noise filling returns the chunk untouched, and
 * the structure, decoration, carving, surface and initial-mob steps have empty bodies. Height and
 * column queries report every column as bottom-level air. The generator can be tied to a
 * ServerLevel through bindSource. Once bound, mob spawn lists and the random state used for biome
 * placement come from that level's generator. Before binding, both fall back to the inherited
 * behaviour. The codec stores only the biome source and the three vertical settings, so the
 * binding is never serialized.
 */
package com.lanvera.useless.stretcher.content.capsule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class CapsuleVoidChunkGenerator extends ChunkGenerator {
    /**
     * Each of the four fields is read by key and passed positionally to the constructor. The group
     * order must therefore match the constructor's parameter order: biome source, min y, height,
     * sea level.
     */
    public static final MapCodec<CapsuleVoidChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource),
            Codec.INT.fieldOf("min_y").forGetter(g -> g.minY),
            Codec.INT.fieldOf("height").forGetter(g -> g.height),
            Codec.INT.fieldOf("sea_level").forGetter(g -> g.seaLevel)
    ).apply(i, CapsuleVoidChunkGenerator::new));
    private final int minY;
    private final int height;
    private final int seaLevel;
    /**
     * Stays null until bindSource is called and is not part of CODEC, so a generator decoded from
     * data starts unbound.
     */
    private ServerLevel source;

    public CapsuleVoidChunkGenerator(BiomeSource biomes, int minY, int height, int seaLevel) {
        super(biomes);
        this.minY = minY;
        this.height = height;
        this.seaLevel = seaLevel;
    }

    void bindSource(ServerLevel source) {
        this.source = source;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public int getGenDepth() {
        return height;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getSeaLevel() {
        return seaLevel;
    }

    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(
            Holder<Biome> biome, StructureManager structures, MobCategory category, net.minecraft.core.BlockPos pos) {
        // When bound, asks the bound level's own generator for its spawn list, so spawns follow
        // that level's rules rather than this generator's defaults.
        return source == null
                ? super.getMobsAt(biome, structures, category, pos)
                : source.getChunkSource().getGenerator().getMobsAt(biome, structures, category, pos);
    }

    @Override
    public CompletableFuture<ChunkAccess> createBiomes(
            RandomState state, Blender blender, StructureManager structures, ChunkAccess chunk) {
        // Swaps in the bound level's RandomState, so biomes are laid out from that level's random
        // state instead of the one passed in. The biome source itself is still this generator's.
        return super.createBiomes(source == null ? state : source.getChunkSource().randomState(),
                blender, structures, chunk);
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(
            Blender blender, RandomState state, StructureManager structures, ChunkAccess chunk) {
        // Returns an already completed future holding the unchanged chunk, so the chunk moves to
        // the next stage with no blocks placed.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * This and the following overrides have empty bodies, so no structure starts, features,
     * carvers, surface rules or initial mobs are produced here.
     */
    @Override
    public void createStructures(RegistryAccess access, ChunkGeneratorStructureState state,
                                 StructureManager structures, ChunkAccess chunk,
                                 StructureTemplateManager templates) {
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
    }

    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState state, BiomeManager biomes,
                             StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structures, RandomState state, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState state) {
        // Every column reports the level's lowest build height as its surface, whatever the
        // heightmap type. For example, a level whose min build height is -64 returns -64.
        return level.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState state) {
        // One entry per block from the level's minimum build height upward, all filled with air,
        // so the column is empty top to bottom.
        BlockState[] states = new BlockState[level.getHeight()];
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
        return new NoiseColumn(level.getMinBuildHeight(), states);
    }

    @Override
    public void addDebugScreenInfo(List<String> lines, RandomState state, net.minecraft.core.BlockPos pos) {
        lines.add("Capsule: native structures, no terrain generation");
    }
}
