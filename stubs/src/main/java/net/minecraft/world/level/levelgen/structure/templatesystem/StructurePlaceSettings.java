// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings: only the members this project calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
