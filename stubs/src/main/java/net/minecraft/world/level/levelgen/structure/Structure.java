// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.Structure: a structure type with its biomes;
// generate() plans a start from findGenerationPoint.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * A structure type whose generate finds a start point, checks the biome there, builds the pieces,
 * and returns INVALID_START when any step fails.
 */
public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    public HolderSet<Biome> biomes() { return settings.biomes(); }

    public GenerationStep.Decoration step() { return settings.step(); }

    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource, RandomState randomState,
                                   StructureTemplateManager templates, long seed, ChunkPos chunkPos, int references,
                                   LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        // The random is seeded from seed XOR the packed chunk position, so its draws differ from
        // the game's, which seeds a worldgen random through setLargeFeatureSeed.
        GenerationContext context = new GenerationContext(registryAccess, generator, biomeSource, randomState, templates,
                RandomSource.create(seed ^ chunkPos.toLong()), seed, chunkPos, heightAccessor, validBiome);
        Optional<GenerationStub> stub = findGenerationPoint(context);
        if (stub.isPresent()) {
            BlockPos pos = stub.get().position();
            Holder<Biome> biome = biomeSource.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2, randomState.sampler());
            if (validBiome.test(biome)) {
                StructurePiecesBuilder builder = new StructurePiecesBuilder();
                stub.get().generator().accept(builder);
                StructureStart start = new StructureStart(this, chunkPos, references, builder.build());
                if (start.isValid()) return start;
            }
        }
        return StructureStart.INVALID_START;
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public void afterPlace(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                           BoundingBox box, ChunkPos chunkPos, PiecesContainer pieces) {}

    public record StructureSettings(HolderSet<Biome> biomes, GenerationStep.Decoration step) {}

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                                    RandomState randomState, StructureTemplateManager structureTemplateManager, RandomSource random,
                                    long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {}

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {}
}
