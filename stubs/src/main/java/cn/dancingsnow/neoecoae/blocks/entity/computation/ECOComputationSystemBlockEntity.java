// Stand-in for the host game's cn.dancingsnow.neoecoae.blocks.entity.computation.ECOComputationSystemBlockEntity: only the members this project calls.
package cn.dancingsnow.neoecoae.blocks.entity.computation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ECOComputationSystemBlockEntity extends BlockEntity {
    public record ComputationControllerPanelState(boolean formed, int level, int threadLevel) {
    }

    protected int level = 4;

    public ECOComputationSystemBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ComputationControllerPanelState getComputationControllerPanelState() {
        // Always formed here, thread level copying level, unlike NeoECOAE's live multiblock state.
        return new ComputationControllerPanelState(true, level, level);
    }
}
