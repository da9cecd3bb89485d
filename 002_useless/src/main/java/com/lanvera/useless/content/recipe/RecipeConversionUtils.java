/*
 * Runs an adapter on one recipe holder and gives ids to results that lack one. The catalog sends
 * every adapter conversion through convertAll, and variantId turns the holder id into per-result
 * ids.
 */
package com.lanvera.useless.content.recipe;

import com.lanvera.useless.api.recipe.IRecipeAdapter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

public final class RecipeConversionUtils {
    private RecipeConversionUtils() {
    }

    /**
     * Converts one holder through the adapter. Holders of another recipe class give nothing;
     * results without an id take the holder's id (with an index when there are several).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Recipe<?>> List<AdvancedAlloyFurnaceRecipe> convertAll(
            IRecipeAdapter<T> adapter, RecipeHolder<?> holder, Level level) {
        // The class check makes the unchecked cast below hold.
        if (holder == null || holder.value() == null || !adapter.getRecipeClass().isInstance(holder.value())) {
            return List.of();
        }
        List<AdvancedAlloyFurnaceRecipe> converted = adapter.convertAll((RecipeHolder<T>) holder, level);
        // Null and empty adapter results both become an empty list.
        if (converted == null || converted.isEmpty()) {
            return List.of();
        }
        List<AdvancedAlloyFurnaceRecipe> result = new ArrayList<>(converted.size());
        for (int i = 0; i < converted.size(); i++) {
            AdvancedAlloyFurnaceRecipe recipe = converted.get(i);
            if (recipe == null) continue;
            // The index is the position in the adapter's list with null slots counted, so skipped
            // nulls leave gaps in the numbering.
            result.add(recipe.id() != null ? recipe : recipe.withId(variantId(holder.id(), i, converted.size())));
        }
        return result;
    }

    public static ResourceLocation variantId(ResourceLocation id, int index, int count) {
        // Example: id ns:foo with count 3 and index 1 gives ns:foo/1, while a count of 1 keeps
        // ns:foo unchanged.
        return count <= 1 ? id : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "/" + index);
    }
}
