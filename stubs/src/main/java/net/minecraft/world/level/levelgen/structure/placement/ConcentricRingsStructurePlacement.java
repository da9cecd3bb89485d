// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement: only the members this project calls.
package net.minecraft.world.level.levelgen.structure.placement;

public class ConcentricRingsStructurePlacement {
}
