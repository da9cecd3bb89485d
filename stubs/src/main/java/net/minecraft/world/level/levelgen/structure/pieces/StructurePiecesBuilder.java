// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder: collects pieces.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * Collects pieces in insertion order; build passes them to a PiecesContainer.
 */
public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void addPiece(StructurePiece piece) { pieces.add(piece); }

    public boolean isEmpty() { return pieces.isEmpty(); }

    public void offsetPiecesVertically(int dy) { for (StructurePiece piece : pieces) piece.move(0, dy, 0); }

    public PiecesContainer build() { return new PiecesContainer(pieces); }

    public void clear() { pieces.clear(); }
}
