// Stand-in for the host game's net.minecraft.world.inventory.ClickType: kinds of slot clicks.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
