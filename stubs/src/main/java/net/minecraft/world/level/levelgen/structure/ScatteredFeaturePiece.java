// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.ScatteredFeaturePiece: only the members this project calls.
package net.minecraft.world.level.levelgen.structure;

public class ScatteredFeaturePiece {
}
