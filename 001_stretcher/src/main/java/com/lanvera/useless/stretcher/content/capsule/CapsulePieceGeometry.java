/*
 * Shifts structure pieces that sit in capsule rooms and rebuilds meteorite pieces in a consistent
 * form. Ordinary pieces are moved in place. Meteorite pieces are serialized, given a new centre
 * and bounding box, and constructed anew, so callers must keep the returned piece.
 */
package com.lanvera.useless.stretcher.content.capsule;

import appeng.worldgen.meteorite.MeteoriteStructurePiece;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/** Moves and migrates structure pieces placed in capsule rooms. */
final class CapsulePieceGeometry {
    static final int VERSION = 1;

    private CapsulePieceGeometry() {}

    /** Shifts a piece; meteorite pieces are rebuilt around a moved center. */
    static StructurePiece move(
            StructurePiece piece, int dx, int dy, int dz,
            StructurePieceSerializationContext context) {
        if (piece instanceof MeteoriteStructurePiece meteorite) {
            // The centre moves in all three axes; the rebuilt box's X/Z shift by dx/dz, and its Y
            // comes from the new centre.
            return meteorite(meteorite, meteorite.getSettings().getPos()
                    .offset(dx, dy, dz), dx, dz, context);
        }
        piece.move(dx, dy, dz);
        return piece;
    }

    /** Rebuilds a meteorite piece, removing the recorded source-coordinate offset if there is one. */
    static StructurePiece migrate(
            StructurePiece piece, CapsuleInstances.Instance room,
            StructurePieceSerializationContext context) {
        if (piece instanceof MeteoriteStructurePiece meteorite) {
            BlockPos center = meteorite.getSettings().getPos();
            // Undoes the recorded source-coordinate offset on the centre only; the box's X/Z stay
            // put because dx and dz are 0.
            if (room.sourceCoordinates) {
                center = center.offset(
                        -room.sourceOffsetX, -room.sourceOffsetY,
                        -room.sourceOffsetZ);
            }
            return meteorite(meteorite, center, 0, 0, context);
        }
        return piece;
    }

    private static MeteoriteStructurePiece meteorite(
            MeteoriteStructurePiece piece, BlockPos center, int dx, int dz,
            StructurePieceSerializationContext context) {
        CompoundTag tag = piece.createTag(context);
        BoundingBox box = piece.getBoundingBox();
        // Overwrites the centre and box in the piece's own serialized form, so the new piece's
        // other saved settings carry over.
        tag.putLong("c", center.asLong());
        tag.putIntArray("BB", new int[] {
                box.minX() + dx, center.getY() - 8, box.minZ() + dz,
                box.maxX() + dx, center.getY() + 8, box.maxZ() + dz });
        return new MeteoriteStructurePiece(tag);
    }
}
