// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement:
// one start per spacing x spacing cell, at a seeded spot away from the cell edge.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        super(salt);
        this.spacing = spacing;
        this.separation = separation;
    }

    public int spacing() { return spacing; }

    public int separation() { return separation; }

    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing), cellZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(cellX * 341873128712L + cellZ * 132897987541L + seed + salt());
        int range = spacing - separation;
        // The spread here is always linear; the game's class can also use a triangular spread.
        return new ChunkPos(cellX * spacing + random.nextInt(range), cellZ * spacing + random.nextInt(range));
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos pos = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        return pos.x == chunkX && pos.z == chunkZ;
    }
}
