// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.structures.DesertPyramidPiece: only the members this project calls.
package net.minecraft.world.level.levelgen.structure.structures;

public class DesertPyramidPiece {
}
