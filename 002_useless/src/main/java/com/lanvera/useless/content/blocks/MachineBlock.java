/*
 * Provides one block class shared by several machines. The block entity type is given as a
 * supplier and resolved only when an entity is created or a ticker is requested. getTicker hands
 * the server a ticker that dispatches serverTick to the furnace, the multiblock core or the
 * passive crafting hatch. useWithoutItem opens the menu of any block entity here that is a
 * MenuProvider.
 */
package com.lanvera.useless.content.blocks;

import com.lanvera.useless.content.blockentities.AdvancedAlloyFurnaceBlockEntity;
import com.lanvera.useless.content.blockentities.multiblock.MultiblockAlloyFurnaceCoreBlockEntity;
import com.lanvera.useless.content.blockentities.multiblock.PassiveCraftingHatchBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A block holding one of the mod's machines; it ticks the machine on the server and opens its menu. */
public class MachineBlock extends Block implements EntityBlock {
    /**
     * Read with get() each time it is needed rather than at construction.
     */
    private final Supplier<? extends BlockEntityType<?>> type;

    public MachineBlock(Properties properties, Supplier<? extends BlockEntityType<?>> type) {
        super(properties);
        this.type = type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // No ticker on the client, and none when asked for another block entity type, so only this
        // block's own entity ticks, and only server-side.
        if (level.isClientSide || blockEntityType != type.get()) return null;
        return (tickLevel, pos, tickState, blockEntity) -> {
            // An entity of the matched type that is none of these three classes is left untouched.
            if (blockEntity instanceof AdvancedAlloyFurnaceBlockEntity furnace) furnace.serverTick();
            else if (blockEntity instanceof MultiblockAlloyFurnaceCoreBlockEntity core) core.serverTick();
            else if (blockEntity instanceof PassiveCraftingHatchBlockEntity hatch) hatch.serverTick();
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS lets other interaction handling continue when there is nothing to open.
        if (!(level.getBlockEntity(pos) instanceof MenuProvider provider)) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // This overload sends pos along with the menu; the menus' buffer constructors read it
            // back with readBlockPos.
            player.openMenu(provider, pos);
        }
        // SUCCESS on the client, CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
