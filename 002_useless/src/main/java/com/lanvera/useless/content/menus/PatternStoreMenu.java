/*
 * Builds the menu shared by the ME pattern assembly and the passive crafting hatch over a
 * RecoverableItemStackHandler. Pattern slots take indices 0 through PATTERN_SLOTS - 1, followed by
 * the player's 27 storage slots and 9 hotbar slots. quickMoveStack moves a copy between the two
 * ranges, then writes the outcome back to the source slot.
 */
package com.lanvera.useless.content.menus;

import com.lanvera.useless.content.blockentities.RecoverableItemStackHandler;
import com.lanvera.useless.content.blockentities.multiblock.MePatternAssemblyBlockEntity;
import com.lanvera.useless.content.blockentities.multiblock.PassiveCraftingHatchBlockEntity;
import com.lanvera.useless.init.ModMenuTypes;
import com.lanvera.useless.inventory.slot.PatternSlotItemHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The pattern slots of an ME pattern assembly or a passive crafting hatch (all 36, inactive ones
 * only for taking out), then the player's inventory.
 */
public class PatternStoreMenu extends AbstractContainerMenu {
    /**
     * Every handler slot up to the handler's capacity is shown, not only the owner's active ones.
     */
    private static final int PATTERN_SLOTS = RecoverableItemStackHandler.CAPACITY;

    private final BlockEntity owner;

    public PatternStoreMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // Client-side constructor reading the block position from the buffer sent when the menu
        // was opened.
        this(containerId, playerInventory, playerInventory.player.level().getBlockEntity(buffer.readBlockPos()));
    }

    public PatternStoreMenu(int containerId, Inventory playerInventory, BlockEntity owner) {
        super(ModMenuTypes.PATTERN_STORE.get(), containerId);
        this.owner = owner;
        // Any owner that is not an assembly is cast to the hatch, so the owner must be one of
        // these two types.
        RecoverableItemStackHandler patterns = owner instanceof MePatternAssemblyBlockEntity assembly
                ? assembly.getPatterns() : ((PassiveCraftingHatchBlockEntity) owner).getPatterns();
        for (int i = 0; i < PATTERN_SLOTS; i++) {
            // Nine slots per row; e.g. slot 10 lies in row 1, column 1 at (26, 36).
            addSlot(new PatternSlotItemHandler(patterns, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 104 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 162));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        // A copy moves, since a pattern handler may hand out copies; the source is then updated.
        ItemStack original = slot.getItem().copy();
        ItemStack stack = original.copy();
        boolean moved = index < PATTERN_SLOTS
                ? moveItemStackTo(stack, PATTERN_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, PATTERN_SLOTS, false);
        if (!moved) return ItemStack.EMPTY;
        // A pattern slot loses exactly what moved, e.g. 1 original minus 0 left gives remove(1); a
        // player slot is set to whatever did not fit.
        if (index < PATTERN_SLOTS) slot.remove(original.getCount() - stack.getCount());
        else slot.setByPlayer(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared, measured from the block's centre.
        return owner != null && !owner.isRemoved() && player.distanceToSqr(owner.getBlockPos().getCenter()) <= 64.0D;
    }
}
