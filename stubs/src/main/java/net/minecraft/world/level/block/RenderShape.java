// Stand-in for the host game's net.minecraft.world.level.block.RenderShape: how a block is drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
