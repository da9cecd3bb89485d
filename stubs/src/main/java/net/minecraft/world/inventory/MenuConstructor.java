// Stand-in for the host game's net.minecraft.world.inventory.MenuConstructor: only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player);
}
