// Stand-in for the Occultism mod's com.klikli_dev.occultism.common.blockentity.DimensionalMineshaftBlockEntity: the miner.
package com.klikli_dev.occultism.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class DimensionalMineshaftBlockEntity extends BlockEntity {
    public int miningTime;

    public DimensionalMineshaftBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
