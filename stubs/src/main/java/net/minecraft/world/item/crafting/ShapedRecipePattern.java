// Stand-in for the host game's net.minecraft.world.item.crafting.ShapedRecipePattern: only the members this project calls.
package net.minecraft.world.item.crafting;

public class ShapedRecipePattern {
}
