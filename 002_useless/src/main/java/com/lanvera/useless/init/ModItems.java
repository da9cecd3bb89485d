/*
 * Registers the mod's items: the endless beef tool, a plain ingot, and one block item for each
 * machine block in ModBlocks.
 */
package com.lanvera.useless.init;

import com.lanvera.useless.UselessMod;
import com.lanvera.useless.content.items.EndlessBeafItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(UselessMod.MODID);

    /**
     * stacksTo(1) keeps each tool in its own stack, so every tool keeps its own components.
     */
    public static final DeferredItem<EndlessBeafItem> ENDLESS_BEAF = ITEMS.register("endless_beaf",
            () -> new EndlessBeafItem(new Item.Properties().stacksTo(1)));
    // The add-on's useful armor recipes are made of this ingot.
    public static final DeferredItem<Item> USEFUL_INGOT = ITEMS.registerSimpleItem("useful_ingot");
    /**
     * Each block item uses its block's registry name and default item properties, so the item and
     * block ids match.
     */
    public static final DeferredItem<BlockItem> ADVANCED_ALLOY_FURNACE = ITEMS.registerSimpleBlockItem(ModBlocks.ADVANCED_ALLOY_FURNACE);
    public static final DeferredItem<BlockItem> MULTIBLOCK_ALLOY_FURNACE_CORE = ITEMS.registerSimpleBlockItem(ModBlocks.MULTIBLOCK_ALLOY_FURNACE_CORE);
    public static final DeferredItem<BlockItem> ME_PATTERN_ASSEMBLY = ITEMS.registerSimpleBlockItem(ModBlocks.ME_PATTERN_ASSEMBLY);
    public static final DeferredItem<BlockItem> PASSIVE_CRAFTING_HATCH = ITEMS.registerSimpleBlockItem(ModBlocks.PASSIVE_CRAFTING_HATCH);

    private ModItems() {
    }
}
