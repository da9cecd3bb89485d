// Stand-in for the Occultism mod's com.klikli_dev.occultism.common.blockentity.GoldenSacrificialBowlBlockEntity: the bowl that runs rituals.
package com.klikli_dev.occultism.common.blockentity;

import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class GoldenSacrificialBowlBlockEntity extends BlockEntity {
    protected RitualRecipe currentRitualRecipe;
    protected boolean sacrificeFulfilled;
    protected boolean itemUseFulfilled;

    public GoldenSacrificialBowlBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public RitualRecipe getCurrentRitualRecipe() {
        return currentRitualRecipe;
    }

    public boolean sacrificeFulfilled() {
        return sacrificeFulfilled;
    }

    public boolean itemUseFulfilled() {
        return itemUseFulfilled;
    }
}
