// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.ScatteredFeaturePiece: a single-piece structure
// that settles on the ground.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * A single piece sized by width, height and depth, with the two horizontal sizes swapped for east-
 * and west-facing pieces; heightPosition stays -1 until one of the ground-height methods settles
 * the piece, and both return true at once after that.
 */
public abstract class ScatteredFeaturePiece extends StructurePiece {
    protected final int width;
    protected final int height;
    protected final int depth;
    protected int heightPosition = -1;

    protected ScatteredFeaturePiece(StructurePieceType type, int x, int y, int z, int width, int height, int depth, Direction orientation) {
        super(type, 0, makeBoundingBox(x, y, z, orientation, width, height, depth));
        this.width = width;
        this.height = height;
        this.depth = depth;
        setOrientation(orientation);
    }

    protected ScatteredFeaturePiece(StructurePieceType type, CompoundTag tag) {
        super(type, tag);
        this.width = tag.getInt("Width");
        this.height = tag.getInt("Height");
        this.depth = tag.getInt("Depth");
        this.heightPosition = tag.getInt("HPos");
    }

    private static BoundingBox makeBoundingBox(int x, int y, int z, Direction orientation, int width, int height, int depth) {
        return orientation.getAxis() == Direction.Axis.Z
                ? new BoundingBox(x, y, z, x + width - 1, y + height - 1, z + depth - 1)
                : new BoundingBox(x, y, z, x + depth - 1, y + height - 1, z + width - 1);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("Width", width);
        tag.putInt("Height", height);
        tag.putInt("Depth", depth);
        tag.putInt("HPos", heightPosition);
    }

    protected boolean updateAverageGroundHeight(LevelAccessor level, BoundingBox box, int verticalOffset) {
        if (heightPosition >= 0) return true;
        int total = 0, count = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int z = boundingBox.minZ(); z <= boundingBox.maxZ(); z++) for (int x = boundingBox.minX(); x <= boundingBox.maxX(); x++) {
            pos.set(x, 64, z);
            if (box.isInside(pos)) {
                total += level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos).getY();
                count++;
            }
        }
        if (count == 0) return false;
        heightPosition = total / count;
        boundingBox.move(0, heightPosition - boundingBox.minY() + verticalOffset, 0);
        return true;
    }

    protected boolean updateHeightPositionToLowestGroundHeight(LevelAccessor level, int maxHeightDifference) {
        if (heightPosition >= 0) return true;
        int lowest = level.getMaxBuildHeight();
        boolean found = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int z = boundingBox.minZ(); z <= boundingBox.maxZ(); z++) for (int x = boundingBox.minX(); x <= boundingBox.maxX(); x++) {
            pos.set(x, 0, z);
            lowest = Math.min(lowest, level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos).getY());
            found = true;
        }
        if (!found) return false;
        heightPosition = lowest;
        boundingBox.move(0, heightPosition - boundingBox.minY() + maxHeightDifference, 0);
        return true;
    }
}
