// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext: only the members this project calls.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceSerializationContext {
}
