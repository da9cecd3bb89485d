// Stand-in for the host game's net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

public class RandomizableContainerBlockEntity {
}
