// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.placement.StructurePlacement: only the members this project calls.
package net.minecraft.world.level.levelgen.structure.placement;

public class StructurePlacement {
}
