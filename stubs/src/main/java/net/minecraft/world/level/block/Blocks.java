// Stand-in for the host game's net.minecraft.world.level.block.Blocks: only the members this project calls.
package net.minecraft.world.level.block;

public class Blocks {
}
