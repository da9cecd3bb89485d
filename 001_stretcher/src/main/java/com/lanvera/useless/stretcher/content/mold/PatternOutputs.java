/*
 * Extracts the main product of an AE2 encoded pattern item and can rewrite a processing pattern so
 * that it lists only that product. primary checks the components in a fixed order: processing,
 * then crafting, stonecutting and smithing. It stops at the first one present. withoutByproducts
 * builds on primary. It keeps the inputs, replaces the outputs with the single merged primary
 * stack, and remaps the Omniversal item-id output slots to the new sole slot, using primarySlot to
 * find where the primary came from.
 */
package com.lanvera.useless.stretcher.content.mold;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.crafting.pattern.EncodedSmithingTablePattern;
import appeng.crafting.pattern.EncodedStonecuttingPattern;

import com.lanvera.useless.core.component.OmniversalPatternData;
import com.lanvera.useless.core.component.UComponents;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

/**
 * Reads and normalizes the primary product of supported AE2 pattern encodings.
 */
public final class PatternOutputs {
    private PatternOutputs() {}

    /**
     * Returns the first processing output with the amounts of all outputs of the
     * same kind merged, or null if the merged amount would overflow. Crafting,
     * stonecutting and smithing patterns return their result; unknown pattern
     * encodings return null.
     */
    public static GenericStack primary(AEItemKey pattern) {
        EncodedProcessingPattern processing =
                pattern.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (processing != null) {
            // The first usable output fixes the product key; later outputs of another key are
            // skipped rather than ending the loop.
            GenericStack primary = null;
            long combined = 0L;
            for (GenericStack output : processing.sparseOutputs()) {
                // Sparse outputs can hold null slots; these and zero or negative amounts are
                // neither chosen nor counted.
                if (output == null || output.amount() <= 0L) {
                    continue;
                }
                if (primary == null) {
                    primary = output;
                }
                if (!primary.what().equals(output.what())) {
                    continue;
                }
                // Checked before adding because the sum would wrap negative near Long.MAX_VALUE;
                // the whole result is then rejected as null instead of a wrong amount.
                if (combined > Long.MAX_VALUE - output.amount()) {
                    return null;
                }
                combined += output.amount();
            }
            // For outputs [iron 2, gold 1, iron 3] this gives iron 5; if every slot was null or
            // non-positive it gives null.
            return primary == null ? null : new GenericStack(primary.what(), combined);
        }
        EncodedCraftingPattern crafting =
                pattern.get(AEComponents.ENCODED_CRAFTING_PATTERN);
        if (crafting != null) {
            return GenericStack.fromItemStack(crafting.result());
        }
        EncodedStonecuttingPattern stonecutting =
                pattern.get(AEComponents.ENCODED_STONECUTTING_PATTERN);
        if (stonecutting != null) {
            return GenericStack.fromItemStack(stonecutting.output());
        }
        EncodedSmithingTablePattern smithing =
                pattern.get(AEComponents.ENCODED_SMITHING_TABLE_PATTERN);
        if (smithing != null) {
            return GenericStack.fromItemStack(smithing.resultItem());
        }
        return null;
    }

    /**
     * Keeps one selected processing product while preserving all inputs and
     * machine-routing metadata. Crafting and special pattern encodings are
     * returned unchanged.
     */
    public static AEItemKey withoutByproducts(AEItemKey pattern) {
        EncodedProcessingPattern encoded =
                pattern.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (encoded == null) {
            return pattern;
        }
        GenericStack primary = primary(pattern);
        // Unchanged when primary failed (no usable output or overflow) or when no non-null output
        // has a key other than the primary's. A non-null output of another key counts as a
        // byproduct here even with a zero amount.
        if (primary == null || encoded.sparseOutputs().stream()
                .noneMatch(output -> output != null && !primary.what().equals(output.what()))) {
            return pattern;
        }
        // A one-item stack is built from the key so components can be replaced on it before it is
        // turned back into a key.
        ItemStack replacement = pattern.toStack(1);
        // The single output carries the merged amount, so outputs [iron 2, slag 1, iron 3] become
        // [iron 5] with the inputs as they were.
        replacement.set(AEComponents.ENCODED_PROCESSING_PATTERN,
                new EncodedProcessingPattern(encoded.sparseInputs(), List.of(primary)));
        OmniversalPatternData data =
                pattern.get(UComponents.OMNIVERSAL_PATTERN_DATA.get());
        // Only patterns carrying Omniversal data get it rebuilt; every field except the item-id
        // output slot list is copied as it stands.
        if (data != null) {
            replacement.set(UComponents.OMNIVERSAL_PATTERN_DATA.get(),
                    new OmniversalPatternData(
                            data.version(),
                            data.recipeId(),
                            data.recipeFingerprint(),
                            data.sourceId(),
                            data.requiresMold(),
                            data.displayMold(),
                            data.displayMolds(),
                            data.tagInputSlots(),
                            data.fluidTagInputSlots(),
                            data.moldTagInputSlots(),
                            data.itemIdInputSlots(),
                            // The physical product is the encoded main result,
                            // represented by main-result AE slot zero.
                            data.itemIdOutputSlots().contains(
                                    primarySlot(encoded.sparseOutputs()))
                                    ? List.of(0)
                                    : List.of()));
        }
        return AEItemKey.of(replacement);
    }

    /**
     * Index of the first non-null output with a positive amount, the slot primary took its key
     * from, or -1 when there is none. For [null, iron 2, slag 1] it returns 1, so
     * itemIdOutputSlots [1] becomes [0] while [2] becomes empty.
     */
    private static int primarySlot(List<GenericStack> outputs) {
        for (int i = 0; i < outputs.size(); i++) {
            GenericStack output = outputs.get(i);
            if (output != null && output.amount() > 0L) {
                return i;
            }
        }
        return -1;
    }
}
