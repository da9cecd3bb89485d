// Stand-in for the host game's net.minecraft.world.inventory.Slot: only the members this project calls.
package net.minecraft.world.inventory;

public class Slot {
}
