// Stand-in for the host game's net.minecraft.world.item.crafting.Recipe: only the members this project calls.
package net.minecraft.world.item.crafting;

public class Recipe<T0> {
}
