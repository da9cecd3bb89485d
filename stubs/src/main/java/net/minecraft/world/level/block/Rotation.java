// Stand-in for the host game's net.minecraft.world.level.block.Rotation: quarter turns around the Y axis.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    public Rotation getRotated(Rotation other) { return values()[(ordinal() + other.ordinal()) % 4]; }

    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        return switch (this) {
            case CLOCKWISE_90 -> direction.getClockWise();
            case CLOCKWISE_180 -> direction.getOpposite();
            case COUNTERCLOCKWISE_90 -> direction.getCounterClockWise();
            default -> direction;
        };
    }

    public int rotate(int rotation, int positions) {
        return switch (this) {
            case CLOCKWISE_90 -> (rotation + positions / 4) % positions;
            case CLOCKWISE_180 -> (rotation + positions / 2) % positions;
            case COUNTERCLOCKWISE_90 -> (rotation + positions * 3 / 4) % positions;
            default -> rotation;
        };
    }

    /** Rotates a block offset around the origin, as structure placement does. */
    public BlockPos rotate(BlockPos pos) {
        // The game's Rotation has no such method, but its BlockPos.rotate(Rotation) gives these
        // same results for each quarter turn.
        return switch (this) {
            case CLOCKWISE_90 -> new BlockPos(-pos.getZ(), pos.getY(), pos.getX());
            case CLOCKWISE_180 -> new BlockPos(-pos.getX(), pos.getY(), -pos.getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(pos.getZ(), pos.getY(), -pos.getX());
            default -> pos;
        };
    }
}
