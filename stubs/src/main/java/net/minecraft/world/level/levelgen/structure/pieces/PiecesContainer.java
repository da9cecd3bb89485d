// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer: the pieces of a structure start.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * An immutable copy of the pieces, saved and loaded as piece tags keyed by registered type id.
 */
public record PiecesContainer(List<StructurePiece> pieces) {
    public PiecesContainer(List<StructurePiece> pieces) { this.pieces = List.copyOf(pieces); }

    public boolean isEmpty() { return pieces.isEmpty(); }

    public boolean isInsidePiece(BlockPos pos) {
        for (StructurePiece piece : pieces) if (piece.getBoundingBox().isInside(pos)) return true;
        return false;
    }

    public BoundingBox calculateBoundingBox() {
        return BoundingBox.encapsulatingBoxes(pieces.stream().map(StructurePiece::getBoundingBox)::iterator)
                .orElseThrow(() -> new IllegalStateException("Unable to calculate boundingbox without pieces"));
    }

    public Tag save(StructurePieceSerializationContext context) {
        ListTag list = new ListTag();
        for (StructurePiece piece : pieces) list.add(piece.createTag(context));
        return list;
    }

    public static PiecesContainer load(ListTag tag, StructurePieceSerializationContext context) {
        List<StructurePiece> list = new ArrayList<>();
        for (int i = 0; i < tag.size(); i++) {
            CompoundTag child = tag.getCompound(i);
            // Old piece ids that the game renames to its jigsaw type are not remapped here.
            ResourceLocation id = ResourceLocation.tryParse(child.getString("id").toLowerCase(java.util.Locale.ROOT));
            StructurePieceType type = id == null ? null : BuiltInRegistries.STRUCTURE_PIECE.get(id);
            if (type == null) throw new IllegalStateException("Unrecognized structure piece id: " + child.getString("id"));
            list.add(type.load(context, child));
        }
        return new PiecesContainer(list);
    }
}
