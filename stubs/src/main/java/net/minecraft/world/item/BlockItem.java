// Stand-in for the host game's net.minecraft.world.item.BlockItem: an item that places its block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        // The game fills this map when the item is registered, not in the constructor.
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockPlaceContext placeContext = updatePlacementContext(context);
        if (placeContext == null) return InteractionResult.FAIL;
        BlockState state = getPlacementState(placeContext);
        if (state == null) return InteractionResult.FAIL;
        Level level = placeContext.getLevel();
        if (!placeBlock(placeContext, state)) return InteractionResult.FAIL;
        Player player = placeContext.getPlayer();
        ItemStack stack = placeContext.getItemInHand();
        BlockState placed = level.getBlockState(placeContext.getClickedPos());
        placed.getBlock().setPlacedBy(level, placeContext.getClickedPos(), placed, player, stack);
        stack.consume(1, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) { return context; }
    /**
     * The game also rejects a state that cannot survive or is obstructed at the clicked position;
     * this stub does not.
     */
    protected BlockState getPlacementState(BlockPlaceContext context) { return block.getStateForPlacement(context); }
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, 11);
    }
    @Override public String getDescriptionId() { return block.getDescriptionId(); }
}
