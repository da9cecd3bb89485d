// Stand-in for the host game's net.minecraft.world.level.block.entity.BrushableBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

public class BrushableBlockEntity {
}
