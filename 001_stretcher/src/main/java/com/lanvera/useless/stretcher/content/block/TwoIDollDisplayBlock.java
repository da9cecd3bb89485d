/*
 * Displays a single doll item stack held by its block entity, with its facing stored as one of 16
 * rotation steps. Placing the block stores a one-count copy of the placed stack. Breaking the
 * block, pick-block and sneak-use all hand back a copy of that stored stack, or a plain doll when
 * no display block entity is found. On the server, using the block with an empty hand first runs
 * the owner check on the stored doll. It then either picks the block up into the player's
 * inventory (when sneaking) or toggles spinning.
 */
package com.lanvera.useless.stretcher.content.block;

import com.lanvera.useless.stretcher.content.blockentity.TwoIDollDisplayBlockEntity;
import com.lanvera.useless.stretcher.content.item.TwoIDollAcquisition;
import com.lanvera.useless.stretcher.content.item.TwoIDollItem;
import com.lanvera.useless.stretcher.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class TwoIDollDisplayBlock extends Block implements EntityBlock {
    /**
     * Values run 0 to 15, each step being 22.5 degrees of facing.
     */
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;
    /**
     * Spans pixels 3 to 13 horizontally and 0 to 15 vertically, and is returned for every
     * rotation, so the outline never turns with ROTATION.
     */
    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 15, 13);

    public TwoIDollDisplayBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(ROTATION, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ROTATION);
    }

    /**
     * Example: yaw 90 gives 90 / 22.5 = 4, plus 8 is 12. Yaw 170 rounds 7.56 to 8, plus 8 is 16,
     * which floorMod turns into 0; floorMod also keeps negative yaws inside 0 to 15.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Convert the placer's yaw into one of 16 steps, facing back toward the placer
        int angle = Math.floorMod(Math.round(context.getRotation() / 22.5F) + 8, 16);
        return this.defaultBlockState().setValue(ROTATION, angle);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation works on the 16-step value, so a quarter turn shifts the facing by 4 steps.
        return state.setValue(ROTATION, rotation.rotate(state.getValue(ROTATION), 16));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(ROTATION, mirror.mirror(state.getValue(ROTATION), 16));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext collisionContext) {
        return SHAPE;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TwoIDollDisplayBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Copying with count 1 makes the display hold exactly one doll, however large the placed
        // stack was.
        ItemStack doll = stack.copyWithCount(1);
        if (placer instanceof Player player) {
            // Ownership is claimed before the copy is stored so the stored doll carries it; the
            // boolean result is ignored here, so the doll is stored either way.
            TwoIDollItem.claimOrCheckOwner(doll, player);
        }
        if (level.getBlockEntity(pos) instanceof TwoIDollDisplayBlockEntity display) {
            display.setDoll(doll);
        }
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Falls back to a plain doll when the position holds no display block entity.
        return level.getBlockEntity(pos) instanceof TwoIDollDisplayBlockEntity display
                ? display.copyDoll()
                : new ItemStack(ModItems.TWO_I_DOLL.get());
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // The block entity comes from the loot parameters, so a broken display drops its stored
        // doll, or a plain doll when none is supplied.
        return List.of(builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof TwoIDollDisplayBlockEntity display
                ? display.copyDoll()
                : new ItemStack(ModItems.TWO_I_DOLL.get()));
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return this.interact(state, level, pos, player);
    }

    private InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player) {
        // State changes only while isClientSide is false. The other side only reports the result.
        if (!level.isClientSide) {
            if (level.getBlockEntity(pos) instanceof TwoIDollDisplayBlockEntity display) {
                // The claim works on a copy, and a fresh copy is compared afterwards, so the block
                // entity is only rewritten when the claim changed the doll's components.
                ItemStack doll = display.copyDoll();
                // Returning FAIL here stops a refused player before both the pick-up and the spin
                // toggle.
                if (!TwoIDollItem.claimOrCheckOwner(doll, player)) {
                    return InteractionResult.FAIL;
                }
                if (!ItemStack.isSameItemSameComponents(doll, display.copyDoll())) {
                    display.setDoll(doll);
                }
            }
            if (player.isShiftKeyDown()) {
                // Sneaking picks the doll back up into the inventory
                ItemStack removedDoll = this.getCloneItemStack(level, pos, state);
                // A separate copy is kept because Inventory.add shrinks the stack it inserts.
                ItemStack expectedDoll = removedDoll.copy();
                if (level.removeBlock(pos, false)) {
                    boolean accepted = player.getInventory().add(removedDoll);
                    // Whatever the inventory could not take is popped into the world at the
                    // block's position; an empty remainder is not popped.
                    if (!accepted && !removedDoll.isEmpty()) {
                        Block.popResource(level, pos, removedDoll);
                    }
                    player.getInventory().setChanged();
                    // The acquisition notice goes out only when the inventory reported the doll
                    // accepted.
                    if (accepted && player instanceof ServerPlayer serverPlayer) {
                        TwoIDollAcquisition.notifyAcquired(serverPlayer, expectedDoll);
                    }
                }
            } else if (level.getBlockEntity(pos) instanceof TwoIDollDisplayBlockEntity display) {
                display.toggleSpinning();
            }
        }
        // Gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
