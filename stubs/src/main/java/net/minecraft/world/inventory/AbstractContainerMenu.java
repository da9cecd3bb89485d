// Stand-in for the host game's net.minecraft.world.inventory.AbstractContainerMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
