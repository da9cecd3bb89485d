// Stand-in for the host game's net.minecraft.world.level.ItemLike: only the members this project calls.
package net.minecraft.world.level;

public class ItemLike {
}
