/*
 * Builds the furnace's container menu and its shift-click rules. Slot indices follow the order of
 * the addSlot calls: furnace inventory slots from 0, pattern slots from PATTERN_START, the
 * player's 27 storage slots from PLAYER_START, and the 9 hotbar slots last. quickMoveStack relies
 * on these ranges to send a stack from the machine side to the player, or from the player to the
 * inputs or pattern slots.
 */
package com.lanvera.useless.content.menus;

import com.lanvera.useless.content.blockentities.AdvancedAlloyFurnaceBlockEntity;
import com.lanvera.useless.init.ModMenuTypes;
import com.lanvera.useless.inventory.slot.PatternSlotItemHandler;

import appeng.api.crafting.PatternDetailsHelper;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Machine slots (inputs, molds, outputs), then the pattern terminal, then the player's
 * inventory.
 */
public class AdvancedAlloyFurnaceMenu extends AbstractContainerMenu {
    /**
     * Counts the furnace inventory slots shown; they map one to one onto inventory indices
     * 0..MACHINE_SLOTS-1, with inputs first.
     */
    private static final int MACHINE_SLOTS = AdvancedAlloyFurnaceBlockEntity.INPUT_SLOTS
            + AdvancedAlloyFurnaceBlockEntity.MOLD_SLOTS + AdvancedAlloyFurnaceBlockEntity.OUTPUT_SLOTS;
    private static final int PATTERN_START = MACHINE_SLOTS;
    private static final int PLAYER_START = PATTERN_START + AdvancedAlloyFurnaceBlockEntity.PATTERN_SLOTS;

    private final AdvancedAlloyFurnaceBlockEntity furnace;

    public AdvancedAlloyFurnaceMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // Client-side constructor: the position comes from the buffer written when the menu was
        // opened, and the block entity there is cast to a furnace.
        this(containerId, playerInventory,
                (AdvancedAlloyFurnaceBlockEntity) playerInventory.player.level().getBlockEntity(buffer.readBlockPos()));
    }

    public AdvancedAlloyFurnaceMenu(int containerId, Inventory playerInventory, AdvancedAlloyFurnaceBlockEntity furnace) {
        super(ModMenuTypes.ADVANCED_ALLOY_FURNACE.get(), containerId);
        this.furnace = furnace;
        ItemStackHandler inventory = furnace.getInventory();
        for (int i = 0; i < MACHINE_SLOTS; i++) {
            // Six slots per row, 18 pixels apart; e.g. slot 7 sits in row 1, column 1 at (26, 36).
            addSlot(new SlotItemHandler(inventory, i, 8 + (i % 6) * 18, 18 + (i / 6) * 18));
        }
        for (int i = 0; i < AdvancedAlloyFurnaceBlockEntity.PATTERN_SLOTS; i++) {
            addSlot(new PatternSlotItemHandler(furnace.getPatternInventory(), i, 8 + i * 18, 62));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // The player inventory index adds 9 because indices 0-8 are the hotbar, added
                // below.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 94 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 152));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Machine and pattern slots move into the player range, searching from the end so the
        // hotbar fills before the storage rows.
        if (index < PLAYER_START) {
            if (!moveItemStackTo(stack, PLAYER_START, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!tryMoveToMachine(stack)) {
            return ItemStack.EMPTY;
        }
        // An emptied slot is cleared through setByPlayer; otherwise setChanged reports the reduced
        // count.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    /** Patterns go to the pattern terminal, everything else to the inputs. */
    protected boolean tryMoveToMachine(ItemStack stack) {
        // Encoded patterns only ever go to the pattern range, and shift-clicks never place into
        // mold or output slots.
        if (PatternDetailsHelper.isEncodedPattern(stack)) {
            return moveItemStackTo(stack, PATTERN_START, PLAYER_START, false);
        }
        return moveItemStackTo(stack, 0, AdvancedAlloyFurnaceBlockEntity.INPUT_SLOTS, false);
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared, measured from the block's centre.
        return furnace != null && !furnace.isRemoved()
                && player.distanceToSqr(furnace.getBlockPos().getCenter()) <= 64.0D;
    }
}
