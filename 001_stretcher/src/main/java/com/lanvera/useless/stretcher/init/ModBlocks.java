/*
 * Registers the doll display block that ModBlockEntities binds its block entity to. It breaks at
 * strength 0.5, and noOcclusion keeps neighbouring faces drawn behind it.
 */
package com.lanvera.useless.stretcher.init;

import com.lanvera.useless.stretcher.UselessStretcherMod;
import com.lanvera.useless.stretcher.content.block.TwoIDollDisplayBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private ModBlocks() {
    }

    /**
     * Built with createBlocks, so register takes a block supplier and returns a DeferredBlock
     * holder.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(UselessStretcherMod.MODID);

    // The doll item places this block, so it registers without an item of its own.
    public static final DeferredBlock<TwoIDollDisplayBlock> TWO_I_DOLL_DISPLAY = BLOCKS.register("two_i_doll_display",
            () -> new TwoIDollDisplayBlock(BlockBehaviour.Properties.of().strength(0.5F).noOcclusion()));
}
