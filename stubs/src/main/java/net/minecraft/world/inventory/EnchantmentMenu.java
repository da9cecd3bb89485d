// Stand-in for the host game's net.minecraft.world.inventory.EnchantmentMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class EnchantmentMenu {
}
