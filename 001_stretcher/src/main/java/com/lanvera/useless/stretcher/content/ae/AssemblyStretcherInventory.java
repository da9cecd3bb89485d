/*
 * Item handler for an assembly block. It limits stretchers to one per slot and, on the server,
 * replaces each stretcher it stores with a snapshot copy made by
 * InstalledStretcherPatterns.snapshotForAssembly. Other stacks pass through to
 * RecoverableItemStackHandler. Conversion happens in insertItem, setStackInSlot, getStackInSlot
 * and serializeNBT, and the preparingSnapshot flag stops a conversion from starting another one. A
 * slot that already holds a stretcher accepts nothing new.
 */
package com.lanvera.useless.stretcher.content.ae;

import com.lanvera.useless.content.blockentities.RecoverableItemStackHandler;
import com.lanvera.useless.stretcher.content.mold.MyriadMoldData;

import java.util.function.IntSupplier;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class AssemblyStretcherInventory extends RecoverableItemStackHandler {
    private final BlockEntity owner;
    /**
     * Set while a snapshot write-back is in progress, so getStackInSlot and serializeNBT skip
     * conversion when reached again from within one.
     */
    private boolean preparingSnapshot;

    public AssemblyStretcherInventory(final IntSupplier activeSlots,
                                      final Predicate<ItemStack> validator,
                                      final Runnable changed,
                                      final BlockEntity owner) {
        super(activeSlots, validator, changed);
        this.owner = owner;
    }

    @Override
    public boolean isItemValid(final int slot, final ItemStack offered) {
        // Checks run in this order: base validity, then the lock on an occupied stretcher slot,
        // then free passage for non-stretchers. A stretcher also needs a pattern ref, and on a
        // server it needs a resolvable source library; on a client the ref alone is enough.
        if (!super.isItemValid(slot, offered)) return false;
        final ItemStack installed = super.getStackInSlot(slot);
        if (InstalledStretcherPatterns.isStretcher(installed)) return false;
        if (!InstalledStretcherPatterns.isStretcher(offered)) return true;
        if (MyriadMoldData.readPatternRef(offered) == null) return false;
        return !(owner.getLevel() instanceof final ServerLevel level)
                || InstalledStretcherPatterns.canSnapshotForAssembly(level, offered);
    }

    @Override
    public ItemStack insertItem(final int slot, final ItemStack offered, final boolean simulate) {
        if (offered.isEmpty()) return ItemStack.EMPTY;
        if (!InstalledStretcherPatterns.isStretcher(offered))
            return super.insertItem(slot, offered, simulate);

        // The simulation uses the original stack. Only a real insert that would place something
        // builds and inserts a snapshot. For example, offered count 1 with 1 inserted gives left
        // 0, so EMPTY is returned.
        if (!isItemValid(slot, offered)) return offered;
        final ItemStack simulated = super.insertItem(slot, offered, true);
        if (!simulate && simulated.getCount() != offered.getCount()) {
            final ItemStack prepared = prepare(offered);
            // If no snapshot can be made, nothing is inserted and the whole offered stack comes
            // back.
            if (prepared.isEmpty()) return offered;
            final ItemStack remainder = super.insertItem(slot, prepared, false);
            final int inserted = prepared.getCount() - remainder.getCount();
            final int left = offered.getCount() - inserted;
            return left <= 0 ? ItemStack.EMPTY : offered.copyWithCount(left);
        }
        // Simulated or refused inserts return the simulated remainder without forking a snapshot.
        return simulated;
    }

    @Override
    public void setStackInSlot(final int slot, final ItemStack offered) {
        // Off the server the stack is stored as a copy without validity checks.
        if (!(owner.getLevel() instanceof ServerLevel)) {
            super.setStackInSlot(slot, offered.copy());
            return;
        }

        final ItemStack installed = super.getStackInSlot(slot);
        // A stretcher already in the slot can only be cleared by an empty stack, not replaced;
        // rejected calls are silently ignored.
        if (!offered.isEmpty() && InstalledStretcherPatterns.isStretcher(installed)) return;
        if (!offered.isEmpty() && InstalledStretcherPatterns.isStretcher(offered)) {
            // Only a single, valid stretcher is converted and stored.
            if (offered.getCount() != 1 || !isItemValid(slot, offered)) return;
            final ItemStack prepared = prepare(offered);
            if (prepared.isEmpty()) return;
            super.setStackInSlot(slot, prepared.copyWithCount(1));
        } else {
            super.setStackInSlot(slot, offered);
        }
    }

    @Override
    public ItemStack getStackInSlot(final int slot) {
        ItemStack installed = super.getStackInSlot(slot);
        if (!InstalledStretcherPatterns.isStretcher(installed)) return installed;
        // Converts a stretcher that is not yet a snapshot on first server-side read. The flag
        // blocks re-entry from anything the write-back triggers.
        if (!preparingSnapshot
                && !InstalledStretcherPatterns.isAssemblySnapshot(installed)
                && owner.getLevel() instanceof ServerLevel) {
            preparingSnapshot = true;
            try {
                final ItemStack prepared = prepare(installed);
                if (!prepared.isEmpty()) {
                    super.setStackInSlot(slot, prepared);
                    installed = prepared;
                }
            } finally {
                preparingSnapshot = false;
            }
        }
        // The returned copy keeps callers from changing the stored stack.
        return installed.copy();
    }

    @Override
    protected int getStackLimit(final int slot, final ItemStack stack) {
        return InstalledStretcherPatterns.isStretcher(stack) ? 1 : super.getStackLimit(slot, stack);
    }

    @Override
    public CompoundTag serializeNBT(final HolderLookup.Provider registries) {
        // Converts every remaining non-snapshot stretcher before saving, so the saved data holds
        // snapshots. Writes go through withChangeBatch.
        if (!preparingSnapshot && owner.getLevel() instanceof ServerLevel) {
            preparingSnapshot = true;
            try {
                withChangeBatch(() -> {
                    for (int slot = 0; slot < getSlots(); ++slot) {
                        final ItemStack installed = super.getStackInSlot(slot);
                        if (InstalledStretcherPatterns.isStretcher(installed)
                                && !InstalledStretcherPatterns.isAssemblySnapshot(installed)) {
                            final ItemStack prepared = prepare(installed);
                            if (!prepared.isEmpty()) super.setStackInSlot(slot, prepared);
                        }
                    }
                });
            } finally {
                preparingSnapshot = false;
            }
        }
        return super.serializeNBT(registries);
    }

    /**
     * Off the server this yields a plain copy, and no snapshot is forked.
     */
    private ItemStack prepare(final ItemStack stack) {
        return owner.getLevel() instanceof final ServerLevel level
                ? InstalledStretcherPatterns.snapshotForAssembly(level, stack)
                : stack.copy();
    }
}
