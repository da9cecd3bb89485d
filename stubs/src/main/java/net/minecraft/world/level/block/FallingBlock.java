// Stand-in for the host game's net.minecraft.world.level.block.FallingBlock: sand and gravel. A placed or updated block
// schedules a tick; the tick drops it onto the first non-free block below (the falling entity lands at once).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlock extends Block {
    public FallingBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.scheduleTick(pos, this, getDelayAfterPlace());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        level.scheduleTick(pos, this, getDelayAfterPlace());
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!isFree(level.getBlockState(pos.below())) || pos.getY() < level.getMinBuildHeight()) return;
        BlockPos landing = pos.below();
        while (landing.getY() > level.getMinBuildHeight() && isFree(level.getBlockState(landing.below()))) landing = landing.below();
        // The game spawns a falling block entity here that drops over later ticks, but this stub
        // moves the block at once down to the lowest free position under it.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(landing, state, 3);
    }

    protected int getDelayAfterPlace() {
        return 2;
    }

    public static boolean isFree(BlockState state) {
        return state.isAir() || state.liquid() || state.canBeReplaced();
    }
}
