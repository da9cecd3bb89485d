// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.StructureStart: only the members this project calls.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
}
