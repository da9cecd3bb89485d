/*
 * Lets the passive crafting hatch hold stretcher items and gives each stretcher slot its own
 * PassiveStretcherCursor, which chooses the pattern details that slot exposes. For a stretcher,
 * decodePattern is answered by that cursor. A slot that decodes anything else drops its cursor.
 * Cursor positions are written under StretcherPatternCursors on save and rebuilt on load, so a
 * slot's position carries across a reload.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.content.blockentities.multiblock.PassiveCraftingHatchBlockEntity;
import com.lanvera.useless.content.machines.advanced_alloy_furnace.ae.OmniversalPatternDetails;
import com.lanvera.useless.stretcher.content.ae.InstalledStretcherPatterns;
import com.lanvera.useless.stretcher.content.ae.PassiveStretcherCursor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PassiveCraftingHatchBlockEntity.class)
public abstract class InstalledStretcherPassiveMixin {

        /**
         * Maps a pattern slot index to its cursor, one map per hatch. Entries are created lazily
         * in decodePattern and removed when that slot decodes a non-stretcher stack.
         */
        @Unique private final Map<Integer, PassiveStretcherCursor> uselessStretcher$cursors = new HashMap<>();

        /**
         * Hooks the static ItemStack-to-boolean lambda built in the constructor. For a stretcher
         * it returns true without running the original test.
         */
        @Inject(method = "lambda$new$0", at = @At("HEAD"), cancellable = true)
        private static void uselessStretcher$accept(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
                if (InstalledStretcherPatterns.isStretcher(stack)) cir.setReturnValue(true);
        }

        @Inject(method = "decodePattern", at = @At("HEAD"), cancellable = true)
        private void uselessStretcher$select(
                int slot,
                ItemStack stack,
                CallbackInfoReturnable<OmniversalPatternDetails> cir
        ) {
                if (InstalledStretcherPatterns.isStretcher(stack)) {
                        // computeIfAbsent reuses the slot's existing cursor, so its position
                        // carries over between decodes instead of restarting. The cursor is given
                        // the hatch, the slot and the stack to pick the details.
                        cir.setReturnValue(uselessStretcher$cursors
                                .computeIfAbsent(slot, ignored -> new PassiveStretcherCursor())
                                .select(
                                        (PassiveCraftingHatchBlockEntity) (Object) this,
                                        slot,
                                        stack
                                )
                        );
                } else {
                        // Any other stack in the slot makes a leftover position meaningless, so it
                        // is dropped and the original decode runs.
                        uselessStretcher$cursors.remove(slot);
                }
        }

        @Inject(method = "loadAdditional", at = @At("TAIL"))
        private void uselessStretcher$load(
                CompoundTag tag,
                HolderLookup.Provider registries,
                CallbackInfo ci
        ) {
                // Clearing first keeps cursors from an earlier state from mixing with the entries
                // in this tag.
                uselessStretcher$cursors.clear();
                ListTag entries = tag.getList("StretcherPatternCursors", Tag.TAG_COMPOUND);
                for (int i = 0; i < entries.size(); i++) {
                        CompoundTag entry = entries.getCompound(i);
                        int slot = entry.getInt("slot");
                        // Slots outside 0 to 4095 are skipped; for example, slot -1 or slot 4096
                        // creates no cursor.
                        if (slot < 0 || slot >= 4096) continue;
                        PassiveStretcherCursor cursor = new PassiveStretcherCursor();
                        // CompoundTag reads a missing key as 0, so an entry without next starts
                        // its cursor at position 0.
                        cursor.position(entry.getInt("next"));
                        uselessStretcher$cursors.put(slot, cursor);
                }
        }

        @Inject(method = "saveAdditional", at = @At("TAIL"))
        private void uselessStretcher$save(
                CompoundTag tag,
                HolderLookup.Provider registries,
                CallbackInfo ci
        ) {
                ListTag entries = new ListTag();
                PassiveCraftingHatchBlockEntity hatch = (PassiveCraftingHatchBlockEntity) (Object) this;
                uselessStretcher$cursors.forEach((slot, cursor) -> {
                        // Only slots that still hold a stretcher are written, so a cursor whose
                        // stretcher was removed without a later decode is left out of the save.
                        if (!InstalledStretcherPatterns.isStretcher(hatch.getPatterns().getStackInSlot(slot))) return;
                        CompoundTag entry = new CompoundTag();
                        entry.putInt("slot", slot);
                        entry.putInt("next", cursor.position());
                        entries.add(entry);
                });
                // With no entries the key is omitted; loadAdditional then reads an empty list and
                // leaves the map empty.
                if (!entries.isEmpty()) tag.put("StretcherPatternCursors", entries);
        }
}
