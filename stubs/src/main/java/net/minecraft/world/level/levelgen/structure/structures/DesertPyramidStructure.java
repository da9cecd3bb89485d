// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.structures.DesertPyramidStructure: one
// DesertPyramidPiece on top of the chunk's centre; afterPlace lays suspicious sand at the piece's chosen spots.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

public class DesertPyramidStructure extends Structure {
    public DesertPyramidStructure(StructureSettings settings) { super(settings); }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX(), z = chunk.getMiddleBlockZ();
        int y = context.chunkGenerator().getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        return Optional.of(new GenerationStub(new BlockPos(x, y, z), builder ->
                builder.addPiece(new DesertPyramidPiece(context.random(), chunk.getMinBlockX(), chunk.getMinBlockZ()))));
    }

    @Override
    public void afterPlace(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                           BoundingBox box, ChunkPos chunkPos, PiecesContainer pieces) {
        for (StructurePiece piece : pieces.pieces()) {
            if (!(piece instanceof DesertPyramidPiece pyramid)) continue;
            // Every listed spot inside the box becomes suspicious sand with no loot table set; the
            // game's class sets an archaeology loot table and converts only a shuffled share of
            // the spots, turning the rest into plain sand.
            for (BlockPos pos : pyramid.getPotentialSuspiciousSandWorldPositions())
                if (box.isInside(pos)) level.setBlock(pos, Blocks.SUSPICIOUS_SAND.defaultBlockState(), 2);
        }
    }
}
