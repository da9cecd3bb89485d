// Stand-in for the host game's net.minecraft.world.level.block.BrushableBlock: suspicious sand and gravel.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Extends plain Block, so it never falls when unsupported, unlike the game's brushable blocks.
 */
public class BrushableBlock extends Block implements EntityBlock {
    public static final IntegerProperty DUSTED = BlockStateProperties.DUSTED;

    private final Block turnsInto;

    public BrushableBlock(Block turnsInto, BlockBehaviour.Properties properties) {
        super(properties);
        this.turnsInto = turnsInto;
    }

    public Block getTurnsInto() { return turnsInto; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(DUSTED); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BrushableBlockEntity(pos, state); }
}
