// Stand-in for the host game's cn.dancingsnow.neoecoae.blocks.entity.crafting.ECOCraftingSystemBlockEntity: only the members this project calls.
package cn.dancingsnow.neoecoae.blocks.entity.crafting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ECOCraftingSystemBlockEntity extends BlockEntity {
    public record CraftingControllerPanelState(boolean formed, int level, int parallelLevel) {
    }

    protected int level = 4;

    public ECOCraftingSystemBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public CraftingControllerPanelState getCraftingControllerPanelState() {
        // Always formed here, parallel level copying level, unlike NeoECOAE's live multiblock
        // state.
        return new CraftingControllerPanelState(true, level, level);
    }
}
