// Stand-in for the host game's net.minecraft.world.level.StructureManager: only the members this project calls.
package net.minecraft.world.level;

public class StructureManager {
}
