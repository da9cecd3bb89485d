/*
 * Generates a getter on randomizable container block entities for their lootTable field, so other
 * code can read which loot table key a container references.
 */
package com.lanvera.useless.stretcher.mixin;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RandomizableContainerBlockEntity.class)
public interface LootContainerAccessor {
    @Accessor("lootTable")
    ResourceKey<LootTable> uselessStretcher$getLootTable();
}
