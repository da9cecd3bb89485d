/*
 * A menu slot, backed by an item handler, that holds a single pattern.
 */
package com.lanvera.useless.inventory.slot;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/** A pattern slot: one pattern, and only what the handler accepts. */
public class PatternSlotItemHandler extends SlotItemHandler {
    public PatternSlotItemHandler(IItemHandler handler, int index, int x, int y) {
        super(handler, index, x, y);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // Empty stacks are refused before the handler is asked, and the handler's isItemValid
        // decides everything else.
        return !stack.isEmpty() && getItemHandler().isItemValid(getSlotIndex(), stack);
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }
}
