// Stand-in for the host game's net.minecraft.world.level.levelgen.blending.Blender: only the members this project calls.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
