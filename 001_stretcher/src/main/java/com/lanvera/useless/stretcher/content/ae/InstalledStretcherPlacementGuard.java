/*
 * Decides placement of stretchers in menu slots: a slot backed by AssemblyStretcherInventory that
 * already holds a stretcher refuses anything non-empty.
 */
package com.lanvera.useless.stretcher.content.ae;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

public final class InstalledStretcherPlacementGuard {
    private InstalledStretcherPlacementGuard() {
    }

    // Returns null when the slot's default placement rule should apply.
    public static Boolean mayPlace(final SlotItemHandler handler, final ItemStack stack) {
        if (!stack.isEmpty()
                && handler.getItemHandler() instanceof AssemblyStretcherInventory
                && InstalledStretcherPatterns.isStretcher(handler.getItem())) {
            return false;
        }
        // A stretcher defers to the handler's own isItemValid for that slot index.
        if (InstalledStretcherPatterns.isStretcher(stack)) {
            return handler.getItemHandler().isItemValid(handler.getSlotIndex(), stack);
        }
        return null;
    }
}
