/*
 * Registers the four machine blocks. Each is a MachineBlock with strength 3.5 that holds the
 * holder of its block entity type from ModBlockEntities.
 */
package com.lanvera.useless.init;

import com.lanvera.useless.UselessMod;
import com.lanvera.useless.content.blocks.MachineBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(UselessMod.MODID);

    /**
     * The holder itself is passed rather than its value, so the block entity type is looked up
     * later, not while this supplier runs.
     */
    public static final DeferredBlock<Block> ADVANCED_ALLOY_FURNACE = BLOCKS.register("advanced_alloy_furnace",
            () -> new MachineBlock(BlockBehaviour.Properties.of().strength(3.5F), ModBlockEntities.ADVANCED_ALLOY_FURNACE));
    /**
     * strength sets hardness and blast resistance to the same value.
     */
    public static final DeferredBlock<Block> MULTIBLOCK_ALLOY_FURNACE_CORE = BLOCKS.register("multiblock_alloy_furnace_core",
            () -> new MachineBlock(BlockBehaviour.Properties.of().strength(3.5F), ModBlockEntities.MULTIBLOCK_ALLOY_FURNACE_CORE));
    public static final DeferredBlock<Block> ME_PATTERN_ASSEMBLY = BLOCKS.register("me_pattern_assembly",
            () -> new MachineBlock(BlockBehaviour.Properties.of().strength(3.5F), ModBlockEntities.ME_PATTERN_ASSEMBLY));
    public static final DeferredBlock<Block> PASSIVE_CRAFTING_HATCH = BLOCKS.register("passive_crafting_hatch",
            () -> new MachineBlock(BlockBehaviour.Properties.of().strength(3.5F), ModBlockEntities.PASSIVE_CRAFTING_HATCH));

    private ModBlocks() {
    }
}
