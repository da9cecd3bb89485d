// Stand-in for the host game's net.minecraft.world.item.crafting.Ingredient: only the members this project calls.
package net.minecraft.world.item.crafting;

public class Ingredient {
}
