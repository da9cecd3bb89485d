// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.StructureStart: a planned structure and its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * A planned structure with its pieces; INVALID_START has none and saves as id INVALID.
 */
public final class StructureStart {
    public static final String INVALID_START_ID = "INVALID";
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));

    private final Structure structure;
    private final PiecesContainer pieceContainer;
    private final ChunkPos chunkPos;
    private int references;
    @Nullable
    private volatile BoundingBox cachedBoundingBox;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieceContainer) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieceContainer = pieceContainer;
    }

    @Nullable
    public static StructureStart loadStaticStart(StructurePieceSerializationContext context, CompoundTag tag, long seed) {
        String id = tag.getString("id");
        if (INVALID_START_ID.equals(id)) return INVALID_START;
        ResourceLocation location = ResourceLocation.tryParse(id);
        Structure structure = location == null ? null : context.registryAccess().registryOrThrow(Registries.STRUCTURE).get(location);
        if (structure == null) return null;
        ChunkPos pos = new ChunkPos(tag.getInt("ChunkX"), tag.getInt("ChunkZ"));
        int references = tag.getInt("references");
        ListTag children = tag.getList("Children", 10);
        try {
            return new StructureStart(structure, pos, references, PiecesContainer.load(children, context));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * With no structure or no pieces, this gives a one-block box at the origin instead of
     * throwing, and the structure never adjusts the box as it does in the game.
     */
    public BoundingBox getBoundingBox() {
        BoundingBox box = cachedBoundingBox;
        if (box == null) {
            box = structure == null || pieceContainer.isEmpty() ? new BoundingBox(0, 0, 0, 0, 0, 0) : pieceContainer.calculateBoundingBox();
            cachedBoundingBox = box;
        }
        return box;
    }

    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                             BoundingBox box, ChunkPos chunkPos) {
        List<StructurePiece> pieces = pieceContainer.pieces();
        if (pieces.isEmpty()) return;
        BoundingBox first = pieces.get(0).boundingBox;
        net.minecraft.core.BlockPos center = first.getCenter();
        net.minecraft.core.BlockPos pivot = new net.minecraft.core.BlockPos(center.getX(), first.minY(), center.getZ());
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(box)) piece.postProcess(level, structureManager, generator, random, box, chunkPos, pivot);
        }
        structure.afterPlace(level, structureManager, generator, random, box, chunkPos, pieceContainer);
    }

    public CompoundTag createTag(StructurePieceSerializationContext context, ChunkPos chunkPos) {
        CompoundTag tag = new CompoundTag();
        if (!isValid()) {
            tag.putString("id", INVALID_START_ID);
            return tag;
        }
        tag.putString("id", String.valueOf(context.registryAccess().registryOrThrow(Registries.STRUCTURE).getKey(structure)));
        tag.putInt("ChunkX", chunkPos.x);
        tag.putInt("ChunkZ", chunkPos.z);
        tag.putInt("references", references);
        tag.put("Children", pieceContainer.save(context));
        return tag;
    }

    public boolean isValid() { return !pieceContainer.isEmpty(); }

    public ChunkPos getChunkPos() { return chunkPos; }

    public boolean canBeReferenced() { return references < getMaxReferences(); }

    public void addReference() { references++; }

    public int getReferences() { return references; }

    protected int getMaxReferences() { return 1; }

    public Structure getStructure() { return structure; }

    public List<StructurePiece> getPieces() { return pieceContainer.pieces(); }
}
