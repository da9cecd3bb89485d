// Stand-in for the host game's net.minecraft.world.level.storage.loot.LootTable: the stand-in host ships no loot data, so tables roll nothing.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    public List<ItemStack> getRandomItems(LootParams params) { return new ArrayList<>(); }

    public List<ItemStack> getRandomItems(LootParams params, long seed) { return new ArrayList<>(); }
}
