// Stand-in for the host game's net.minecraft.world.level.block.Rotation: only the members this project calls.
package net.minecraft.world.level.block;

public class Rotation {
}
