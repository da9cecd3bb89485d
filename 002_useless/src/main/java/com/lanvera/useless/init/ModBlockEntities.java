/*
 * Registers the block entity types of the four machine blocks, each bound to one block from
 * ModBlocks and created by its block entity's constructor. This class and ModBlocks refer to each
 * other only through holders and suppliers, so neither needs the other's values when it loads.
 */
package com.lanvera.useless.init;

import com.lanvera.useless.UselessMod;
import com.lanvera.useless.content.blockentities.AdvancedAlloyFurnaceBlockEntity;
import com.lanvera.useless.content.blockentities.multiblock.MePatternAssemblyBlockEntity;
import com.lanvera.useless.content.blockentities.multiblock.MultiblockAlloyFurnaceCoreBlockEntity;
import com.lanvera.useless.content.blockentities.multiblock.PassiveCraftingHatchBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, UselessMod.MODID);

    /**
     * The supplier calls ModBlocks.ADVANCED_ALLOY_FURNACE.get(), so it can run only once that
     * block is registered. build(null) gives the type no data fixer.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AdvancedAlloyFurnaceBlockEntity>> ADVANCED_ALLOY_FURNACE =
            BLOCK_ENTITIES.register("advanced_alloy_furnace", () -> BlockEntityType.Builder.of(
                    AdvancedAlloyFurnaceBlockEntity::new, ModBlocks.ADVANCED_ALLOY_FURNACE.get()).build(null));
    /**
     * Each builder lists a single valid block, so this type is valid only on the multiblock core
     * block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MultiblockAlloyFurnaceCoreBlockEntity>> MULTIBLOCK_ALLOY_FURNACE_CORE =
            BLOCK_ENTITIES.register("multiblock_alloy_furnace_core", () -> BlockEntityType.Builder.of(
                    MultiblockAlloyFurnaceCoreBlockEntity::new, ModBlocks.MULTIBLOCK_ALLOY_FURNACE_CORE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MePatternAssemblyBlockEntity>> ME_PATTERN_ASSEMBLY =
            BLOCK_ENTITIES.register("me_pattern_assembly", () -> BlockEntityType.Builder.of(
                    MePatternAssemblyBlockEntity::new, ModBlocks.ME_PATTERN_ASSEMBLY.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PassiveCraftingHatchBlockEntity>> PASSIVE_CRAFTING_HATCH =
            BLOCK_ENTITIES.register("passive_crafting_hatch", () -> BlockEntityType.Builder.of(
                    PassiveCraftingHatchBlockEntity::new, ModBlocks.PASSIVE_CRAFTING_HATCH.get()).build(null));

    private ModBlockEntities() {
    }
}
