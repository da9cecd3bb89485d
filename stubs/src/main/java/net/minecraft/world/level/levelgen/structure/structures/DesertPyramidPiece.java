// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.structures.DesertPyramidPiece: a plain stepped
// sandstone pyramid (21x15x21) with suspicious sand spots under its floor.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.ScatteredFeaturePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class DesertPyramidPiece extends ScatteredFeaturePiece {
    public static final int WIDTH = 21;
    public static final int DEPTH = 21;
    /**
     * These flags are saved and loaded as in the game, but this stub places no chests, so nothing
     * ever sets them.
     */
    private final boolean[] hasPlacedChest = new boolean[4];
    private final List<BlockPos> potentialSuspiciousSandWorldPositions = new ArrayList<>();
    private BlockPos randomCollapsedRoofPos = BlockPos.ZERO;

    public DesertPyramidPiece(RandomSource random, int x, int z) {
        super(StructurePieceType.DESERT_PYRAMID_PIECE, x, 64, z, WIDTH, 15, DEPTH, Direction.Plane.HORIZONTAL.getRandomDirection(random));
    }

    public DesertPyramidPiece(CompoundTag tag) {
        super(StructurePieceType.DESERT_PYRAMID_PIECE, tag);
        for (int i = 0; i < 4; i++) hasPlacedChest[i] = tag.getBoolean("hasPlacedChest" + i);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        super.addAdditionalSaveData(context, tag);
        for (int i = 0; i < 4; i++) tag.putBoolean("hasPlacedChest" + i, hasPlacedChest[i]);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        if (!updateHeightPositionToLowestGroundHeight(level, -random.nextInt(3))) return;
        BlockState sandstone = Blocks.SANDSTONE.defaultBlockState();
        BlockState cut = Blocks.CUT_SANDSTONE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        // Foundation and floor.
        generateBox(level, box, 0, -4, 0, width - 1, 0, depth - 1, sandstone, sandstone, false);
        // Stepped shells: each layer one block narrower on every side, hollow inside.
        for (int layer = 1; layer <= 9; layer++) {
            int inset = layer - 1;
            if (inset * 2 >= width) break;
            generateBox(level, box, inset, layer, inset, width - 1 - inset, layer, depth - 1 - inset, sandstone, air, false);
        }
        // Entrance on the front side.
        generateBox(level, box, 9, 1, 0, 11, 3, 0, air, air, false);
        placeBlock(level, cut, 10, 4, 0, box);
        // Chamber under the floor with suspicious sand spots.
        generateBox(level, box, 8, -3, 8, 12, -1, 12, cut, air, false);
        // Chosen once per piece (its first chunk); the structure's afterPlace turns them into suspicious sand.
        for (int i = 0; i < 4 && potentialSuspiciousSandWorldPositions.size() < 4; i++) {
            int x = 8 + random.nextInt(5), z = 8 + random.nextInt(5);
            potentialSuspiciousSandWorldPositions.add(new BlockPos(getWorldX(x, z), getWorldY(-4), getWorldZ(x, z)));
        }
        randomCollapsedRoofPos = new BlockPos(getWorldX(10, 10), getWorldY(-1), getWorldZ(10, 10));
    }

    public List<BlockPos> getPotentialSuspiciousSandWorldPositions() { return potentialSuspiciousSandWorldPositions; }

    public BlockPos getRandomCollapsedRoofPos() { return randomCollapsedRoofPos; }
}
