// Stand-in for the host game's net.minecraft.world.level.StructureManager: structure starts and references of a level's chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) { this.level = level; }

    /**
     * Returns a fresh manager for the region without checks, whereas the game throws
     * IllegalStateException when the region belongs to a different level.
     */
    public StructureManager forWorldGenRegion(net.minecraft.server.level.WorldGenRegion region) { return new StructureManager(region); }

    @Nullable
    public StructureStart getStartForStructure(SectionPos pos, Structure structure, ChunkAccess chunk) { return chunk.getStartForStructure(structure); }

    public void setStartForStructure(SectionPos pos, Structure structure, StructureStart start, ChunkAccess chunk) {
        chunk.setStartForStructure(structure, start);
    }

    public void addReferenceForStructure(SectionPos pos, Structure structure, long reference, ChunkAccess chunk) {
        chunk.addReferenceForStructure(structure, reference);
    }

    public List<StructureStart> startsForStructure(ChunkPos chunkPos, Predicate<Structure> predicate) {
        List<StructureStart> list = new ArrayList<>();
        ChunkAccess chunk = level.getChunk(chunkPos.x, chunkPos.z);
        chunk.getAllReferences().forEach((structure, refs) -> {
            if (!predicate.test(structure)) return;
            for (long ref : refs) {
                StructureStart start = level.getChunk(ChunkPos.getX(ref), ChunkPos.getZ(ref)).getStartForStructure(structure);
                if (start != null && start.isValid() && !list.contains(start)) list.add(start);
            }
        });
        return list;
    }

    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> s == structure))
            if (start.getBoundingBox().isInside(pos)) return start;
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> s == structure)) {
            if (!start.getBoundingBox().isInside(pos)) continue;
            for (StructurePiece piece : start.getPieces()) if (piece.getBoundingBox().isInside(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }

    public boolean structureHasPieceAt(BlockPos pos, StructureStart start) {
        for (StructurePiece piece : start.getPieces()) if (piece.getBoundingBox().isInside(pos)) return true;
        return false;
    }
}
