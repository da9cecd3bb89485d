/*
 * A crafting system block entity fixed at level nine that also stores a pattern preview tag.
 */
package com.lanvera.useless.compat.neoecoae.compact.entity;

import cn.dancingsnow.neoecoae.blocks.entity.crafting.ECOCraftingSystemBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A one-block level-nine crafting host; it keeps the last pattern preview sent from its menu. */
public class CompactF9BlockEntity extends ECOCraftingSystemBlockEntity {
    private CompoundTag patternPreview = new CompoundTag();

    public CompactF9BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.level = 9;
    }

    public void receivePatternPreview(CompoundTag payload) {
        // A null payload becomes an empty tag; otherwise a copy is kept, and setChanged marks the
        // block entity dirty.
        patternPreview = payload == null ? new CompoundTag() : payload.copy();
        setChanged();
    }
}
