// Stand-in for the host game's net.minecraft.world.level.block.LiquidBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class LiquidBlock {
}
