// Stand-in for the host game's net.minecraft.world.level.storage.loot.LootTable: only the members this project calls.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
