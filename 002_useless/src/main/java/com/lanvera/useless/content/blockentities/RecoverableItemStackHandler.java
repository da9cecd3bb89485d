package com.lanvera.useless.content.blockentities;

import java.util.function.IntSupplier;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A pattern inventory whose usable size can shrink. Slots past the active limit accept nothing
 * new, but what they hold is kept and can still be taken out (recovered).
 */
public class RecoverableItemStackHandler extends ItemStackHandler {
    public static final int CAPACITY = 36;

    private final IntSupplier activeSlots;
    private final Predicate<ItemStack> validator;
    private final Runnable changed;
    private int batchDepth;
    private boolean batchChanged;

    public RecoverableItemStackHandler(IntSupplier activeSlots, Predicate<ItemStack> validator, Runnable changed) {
        super(CAPACITY);
        this.activeSlots = activeSlots;
        this.validator = validator;
        this.changed = changed;
    }

    public int getActiveSlots() {
        return Math.max(0, Math.min(getSlots(), activeSlots.getAsInt()));
    }

    public boolean isActiveSlot(int slot) {
        return slot >= 0 && slot < getActiveSlots();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return isActiveSlot(slot) && validator.test(stack);
    }

    /** Runs the action with change notices held back, then sends at most one. */
    public void withChangeBatch(Runnable action) {
        batchDepth++;
        try {
            action.run();
        } finally {
            if (--batchDepth == 0 && batchChanged) {
                batchChanged = false;
                changed.run();
            }
        }
    }

    @Override
    protected void onContentsChanged(int slot) {
        if (batchDepth > 0) {
            batchChanged = true;
        } else {
            changed.run();
        }
    }
}
