/*
 * A computation system block entity fixed at level nine: the constructor runs the parent setup and
 * then overwrites the inherited level field with 9.
 */
package com.lanvera.useless.compat.neoecoae.compact.entity;

import cn.dancingsnow.neoecoae.blocks.entity.computation.ECOComputationSystemBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A one-block level-nine computation host. */
public class CompactC9BlockEntity extends ECOComputationSystemBlockEntity {
    public CompactC9BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.level = 9;
    }
}
