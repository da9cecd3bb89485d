// Stand-in for the host game's net.minecraft.world.level.block.EntityBlock: only the members this project calls.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
