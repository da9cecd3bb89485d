/*
 * Gives RFTools Builder blocks an extra server ticker and reports a builder as working when it is
 * enabled and its builder data holds a scan.
 */
package com.lanvera.useless.stretcher.compat;

import mcjty.rftoolsbuilder.modules.builder.BuilderModule;
import mcjty.rftoolsbuilder.modules.builder.blocks.BuilderTileEntity;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;

final class RftoolsBuilderAccelerationCompat {
    /**
     * The cast assumes a BuilderTileEntity; ticker hands this out only for such targets.
     */
    private static final BlockEntityTicker<BlockEntity> TICKER = (level, pos, state, target) ->
            ((BuilderTileEntity) target).tickServer();

    private RftoolsBuilderAccelerationCompat() {
    }

    static BlockEntityTicker<BlockEntity> ticker(BlockEntity target) {
        return target instanceof BuilderTileEntity ? TICKER : null;
    }

    /**
     * Non-builders are never working. A builder needs to be enabled and to have non-null scan
     * data.
     */
    static boolean isWorking(BlockEntity target) {
        return target instanceof BuilderTileEntity builder
                && builder.isMachineEnabled()
                && builder.getData(BuilderModule.BUILDER_DATA).scan() != null;
    }
}
