// Stand-in for the host game's net.minecraft.client.gui.screens.inventory.InventoryScreen: only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}
