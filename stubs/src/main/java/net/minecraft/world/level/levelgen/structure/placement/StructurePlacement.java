// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.placement.StructurePlacement: where a structure set may start.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public abstract class StructurePlacement {
    private final int salt;

    protected StructurePlacement(int salt) { this.salt = salt; }

    public int salt() { return salt; }

    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        // Unlike the game's class, no frequency reduction or exclusion zone applies here.
        return isPlacementChunk(state, chunkX, chunkZ);
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);
}
