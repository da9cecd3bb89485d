/*
 * Generates a flat world without noise terrain: each chunk gets a bedrock layer at Y=60 and floor
 * layers up to Y=63, plus the courtyard blocks that TwoIStarfieldCourtyard.stateAt describes,
 * placed around every point where TwoIStarfieldCourtyard.relative returns zero. fillFromNoise
 * leaves chunks untouched, so buildSurface places every block and also feeds those blocks into
 * four heightmaps. getBaseHeight and getBaseColumn answer height and column queries from the same
 * layer rules without a chunk, so all three must change together. The floor block sits in a
 * volatile field that the constructor resolves from the block registry. Turning platform off
 * yields an empty world.
 */
package com.lanvera.useless.stretcher.dimension.world;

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
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.jetbrains.annotations.NotNull;

public final class TwoIStarfieldChunkGenerator extends ChunkGenerator {
    /**
     * Y of the first layer above the floor. Courtyard offsets dy are added to it, so dy=-1 is the
     * top floor layer at Y=63.
     */
    public static final int SURFACE_Y = 64;

    /**
     * Bedrock sits at this Y, and Y=61..63 between it and SURFACE_Y take the floor block.
     */
    private static final int BEDROCK_Y = 60;
    /**
     * Only biome_source and platform are serialized, and platform defaults to true when absent.
     * The floor block is not stored, so a decoded generator looks it up again in the constructor.
     */
    public static final MapCodec<TwoIStarfieldChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(generator -> generator.biomeSource),
            Codec.BOOL.optionalFieldOf("platform", true).forGetter(generator -> generator.platform)
    ).apply(i, TwoIStarfieldChunkGenerator::new));

    // Falls back to white concrete until a solid, non-fluid block is set.
    private volatile BlockState floorState = Blocks.WHITE_CONCRETE.defaultBlockState();
    /**
     * When false, buildSurface places nothing, getBaseHeight reports the minimum build height and
     * getBaseColumn is all air.
     */
    private final boolean platform;

    public TwoIStarfieldChunkGenerator(BiomeSource biomeSource) {
        this(biomeSource, true);
    }

    public TwoIStarfieldChunkGenerator(BiomeSource biomeSource, boolean platform) {
        super(biomeSource);
        this.platform = platform;
        resolveFloorState();
    }

    /**
     * BuiltInRegistries.BLOCK returns air for an unregistered id, and setFloorState rejects air,
     * so the white concrete default stays until the block exists. Calling this again later retries
     * the lookup.
     */
    public void resolveFloorState() {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("useless_mod",
                "white_glow_plastic"));
        setFloorState(block.defaultBlockState());
    }

    /**
     * Ignores null, air, any state carrying a fluid and any state that does not block motion, so
     * the floor stays solid ground. A rejected state leaves the current floor unchanged.
     */
    public void setFloorState(BlockState floorState) {
        if (floorState == null || floorState.isAir()) {
            return;
        }
        if (!floorState.getFluidState().isEmpty() || !floorState.blocksMotion()) {
            return;
        }
        this.floorState = floorState;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Carvers and generation-time mob spawning are left empty, so the flat layers stay intact.
     */
    @Override
    public void applyCarvers(@NotNull WorldGenRegion region, long seed, @NotNull RandomState random,
                             @NotNull BiomeManager biomeManager, @NotNull StructureManager structureManager,
                             @NotNull ChunkAccess chunk, GenerationStep.@NotNull Carving step) {
    }

    @Override
    public void buildSurface(@NotNull WorldGenRegion region, @NotNull StructureManager structureManager, @NotNull RandomState random,
                             @NotNull ChunkAccess chunk) {
        if (!platform) {
            return;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        Heightmap ocean = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap surface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);
        Heightmap motion = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.MOTION_BLOCKING);
        Heightmap motionNoLeaves = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES);
        // Read once, so every column of this chunk uses the same floor even if setFloorState runs
        // during generation.
        BlockState floor = this.floorState;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                chunk.setBlockState(pos.set(x, BEDROCK_Y, z), Blocks.BEDROCK.defaultBlockState(), false);
                for (int y = BEDROCK_Y + 1; y < SURFACE_Y; y++) {
                    chunk.setBlockState(pos.set(x, y, z), floor, false);
                }
                // World coordinates become courtyard offsets, so the courtyard repeats every 16384
                // blocks along each axis.
                int dx = TwoIStarfieldCourtyard.relative(chunk.getPos().getMinBlockX() + x);
                int dz = TwoIStarfieldCourtyard.relative(chunk.getPos().getMinBlockZ() + z);
                // These are the same x and z bounds that stateAt accepts. Columns outside them
                // skip the decoration loop.
                boolean courtyard = Math.abs(dx) <= 13 && dz >= -13 && dz <= 19;
                for (int dy = -1; courtyard && dy <= TwoIStarfieldCourtyard.MAX_HEIGHT; dy++) {
                    BlockState decor = TwoIStarfieldCourtyard.stateAt(dx, dy, dz);
                    if (decor != null) {
                        chunk.setBlockState(pos.set(x, SURFACE_Y + dy, z), decor, false);
                    }
                }
                // Heightmaps are fed from the top floor layer at 63 upward, reaching 70 in
                // courtyard columns. Because the scan rises, each map ends one above the highest
                // block its type accepts, for example 64 on bare floor.
                int topY = courtyard ? SURFACE_Y + TwoIStarfieldCourtyard.MAX_HEIGHT : SURFACE_Y - 1;
                for (int y = SURFACE_Y - 1; y <= topY; y++) {
                    BlockState state = chunk.getBlockState(pos.set(x, y, z));
                    surface.update(x, y, z, state);
                    ocean.update(x, y, z, state);
                    motion.update(x, y, z, state);
                    motionNoLeaves.update(x, y, z, state);
                }
            }
        }
    }

    @Override
    public void spawnOriginalMobs(@NotNull WorldGenRegion region) {
    }

    /**
     * Together with getMinY, this describes a 384-block range starting at Y=-64.
     */
    @Override
    public int getGenDepth() {
        return 384;
    }

    /**
     * Nothing is filled here: the chunk is returned as is, and buildSurface places every block.
     */
    @Override
    public @NotNull CompletableFuture<ChunkAccess> fillFromNoise(@NotNull Blender blender, @NotNull RandomState random,
                                                                 @NotNull StructureManager structureManager,
                                                                 @NotNull ChunkAccess chunk) {
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getSeaLevel() {
        return 0;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    /**
     * Works from stateAt instead of a chunk, scanning dy from 6 down to 0. The first state that
     * the type's predicate accepts gives SURFACE_Y+dy+1. At the courtyard centre, the amethyst
     * cluster at dy=1 gives 66 for WORLD_SURFACE_WG.
     */
    @Override
    public int getBaseHeight(int x, int z, @NotNull Heightmap.Types type, @NotNull LevelHeightAccessor level, @NotNull RandomState random) {
        if (!platform) {
            return level.getMinBuildHeight();
        }
        int dx = TwoIStarfieldCourtyard.relative(x);
        int dz = TwoIStarfieldCourtyard.relative(z);
        for (int dy = TwoIStarfieldCourtyard.MAX_HEIGHT; dy >= 0; dy--) {
            BlockState state = TwoIStarfieldCourtyard.stateAt(dx, dy, dz);
            if (state != null && type.isOpaque().test(state)) {
                return SURFACE_Y + dy + 1;
            }
        }
        // The floor top at 63 is always present, so 64 is the height wherever no courtyard block
        // matches.
        return SURFACE_Y;
    }

    /**
     * Builds the column from the bottom to the top of the level with the same rules as
     * buildSurface: bedrock at 60, floor at 61..63 and air elsewhere, with stateAt queried at y
     * minus SURFACE_Y.
     */
    @Override
    public @NotNull NoiseColumn getBaseColumn(int x, int z, @NotNull LevelHeightAccessor level, @NotNull RandomState random) {
        BlockState[] states = new BlockState[level.getHeight()];
        int minY = level.getMinBuildHeight();
        int dx = TwoIStarfieldCourtyard.relative(x);
        int dz = TwoIStarfieldCourtyard.relative(z);
        for (int y = minY; y < level.getMaxBuildHeight(); y++) {
            BlockState state = platform && y == BEDROCK_Y ? Blocks.BEDROCK.defaultBlockState()
                    : (y > BEDROCK_Y && y < SURFACE_Y ? this.floorState : Blocks.AIR.defaultBlockState());
            if (!platform) {
                state = Blocks.AIR.defaultBlockState();
            }
            // Courtyard decoration takes the place of the base layer wherever it defines a block.
            BlockState decor = platform ? TwoIStarfieldCourtyard.stateAt(dx, y - SURFACE_Y, dz) : null;
            states[y - minY] = decor == null ? state : decor;
        }
        return new NoiseColumn(minY, states);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, @NotNull RandomState random, @NotNull BlockPos pos) {
        info.add("2i Starfield Superflat - arrival Y=64");
    }
}
