// Stand-in for the host game's net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity: a container filled from a loot table.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The game's class is a container holding items, but this stub extends BlockEntity directly and
 * holds none.
 */
public abstract class RandomizableContainerBlockEntity extends BlockEntity {
    @Nullable
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Nullable
    public ResourceKey<LootTable> getLootTable() { return lootTable; }

    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable) { this.lootTable = lootTable; }

    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    public long getLootTableSeed() { return lootTableSeed; }

    public void setLootTableSeed(long seed) { this.lootTableSeed = seed; }
}
