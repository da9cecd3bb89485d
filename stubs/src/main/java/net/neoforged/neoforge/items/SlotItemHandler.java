// Stand-in for the host game's net.neoforged.neoforge.items.SlotItemHandler: only the members this project calls.
package net.neoforged.neoforge.items;

public class SlotItemHandler {
}
