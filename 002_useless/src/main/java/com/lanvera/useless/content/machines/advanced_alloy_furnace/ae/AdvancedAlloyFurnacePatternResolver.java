/*
 * Converts between pattern item stacks and AE pattern details for the alloy furnace. decode
 * prefers the mod's own omniversal data component and rebuilds an OmniversalPatternDetails from
 * the recipe catalog. encode and dataOf go the other way, writing the recipe's identity, source,
 * mold and output data onto a pattern stack.
 */
package com.lanvera.useless.content.machines.advanced_alloy_furnace.ae;

import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeIdentity;
import com.lanvera.useless.core.component.OmniversalPatternData;
import com.lanvera.useless.core.component.UComponents;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Holds static helpers only; the private constructor keeps it from being instantiated.
 */
public final class AdvancedAlloyFurnacePatternResolver {
    private AdvancedAlloyFurnacePatternResolver() {
    }

    /**
     * A stack carrying omniversal data resolves through the recipe catalog (null when its recipe
     * is gone); any other stack is left to AE's own pattern decoding.
     */
    public static IPatternDetails decode(ItemStack stack, Level level) {
        if (stack == null || stack.isEmpty() || level == null) {
            return null;
        }
        OmniversalPatternData data = stack.get(UComponents.OMNIVERSAL_PATTERN_DATA.get());
        if (data == null) {
            return PatternDetailsHelper.decodePattern(stack, level);
        }
        // The stored recipe id and fingerprint together form the identity looked up; a null entry
        // yields a null result.
        AlloyFurnaceRecipeCatalog.Entry entry = AlloyFurnaceRecipeCatalog.find(level,
                new AlloyFurnaceRecipeIdentity(data.recipeId(), data.recipeFingerprint()));
        // The stack itself becomes the pattern's definition key, which is also the only thing
        // OmniversalPatternDetails compares in equals.
        AEItemKey key = AEItemKey.of(stack);
        return entry == null || key == null ? null : new OmniversalPatternDetails(key, entry.recipe(), data);
    }

    /** Writes the entry's omniversal data onto a copy of the pattern stack. */
    public static ItemStack encode(ItemStack pattern, AlloyFurnaceRecipeCatalog.Entry entry) {
        // Always a single item, whatever the source count; the source stack is not modified.
        ItemStack encoded = pattern.copyWithCount(1);
        encoded.set(UComponents.OMNIVERSAL_PATTERN_DATA.get(), dataOf(entry));
        return encoded;
    }

    public static OmniversalPatternData dataOf(AlloyFurnaceRecipeCatalog.Entry entry) {
        List<ItemStack> molds = new ArrayList<>();
        // Only the first listed item of each mold ingredient is kept, and molds with no items are
        // skipped; e.g. molds [A or B, empty, C] give [A, C].
        entry.recipe().molds().forEach(mold -> {
            ItemStack[] items = mold.getItems();
            if (items.length > 0) molds.add(items[0]);
        });
        List<Integer> itemOutputs = new ArrayList<>();
        // Output indices 0..n-1, e.g. a recipe with three outputs gives [0, 1, 2].
        for (int i = 0; i < entry.recipe().outputs().size(); i++) itemOutputs.add(i);
        // The single mold field is the first collected mold, or EMPTY when none were collected.
        return new OmniversalPatternData(OmniversalPatternData.CURRENT_VERSION, entry.identity().recipeId(),
                entry.identity().fingerprint(), entry.sourceId(), entry.recipe().requiresMold(),
                molds.isEmpty() ? ItemStack.EMPTY : molds.getFirst(), molds,
                List.of(), List.of(), List.of(), List.of(), itemOutputs);
    }
}
