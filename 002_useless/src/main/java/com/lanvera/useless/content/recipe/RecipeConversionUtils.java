package com.lanvera.useless.content.recipe;

import com.lanvera.useless.api.recipe.IRecipeAdapter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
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
        if (holder == null || holder.value() == null || !adapter.getRecipeClass().isInstance(holder.value())) {
            return List.of();
        }
        List<AdvancedAlloyFurnaceRecipe> converted = adapter.convertAll((RecipeHolder<T>) holder, level);
        if (converted == null || converted.isEmpty()) {
            return List.of();
        }
        List<AdvancedAlloyFurnaceRecipe> result = new ArrayList<>(converted.size());
        for (int i = 0; i < converted.size(); i++) {
            AdvancedAlloyFurnaceRecipe recipe = converted.get(i);
            if (recipe == null) continue;
            result.add(recipe.id() != null ? recipe : recipe.withId(variantId(holder.id(), i, converted.size())));
        }
        return result;
    }

    public static ResourceLocation variantId(ResourceLocation id, int index, int count) {
        return count <= 1 ? id : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "/" + index);
    }

    /** Merges equal ingredients of a shaped or shapeless grid into counted ones. */
    public static List<CountedIngredient> countIngredients(List<Ingredient> ingredients) {
        List<Ingredient> seen = new ArrayList<>();
        List<Long> counts = new ArrayList<>();
        outer:
        for (Ingredient ingredient : ingredients) {
            if (ingredient == null || ingredient.isEmpty()) continue;
            for (int i = 0; i < seen.size(); i++) {
                if (sameItems(seen.get(i), ingredient)) {
                    counts.set(i, counts.get(i) + 1L);
                    continue outer;
                }
            }
            seen.add(ingredient);
            counts.add(1L);
        }
        List<CountedIngredient> result = new ArrayList<>(seen.size());
        for (int i = 0; i < seen.size(); i++) {
            result.add(new CountedIngredient(seen.get(i), counts.get(i)));
        }
        return result;
    }

    private static boolean sameItems(Ingredient first, Ingredient second) {
        ItemStack[] a = first.getItems();
        ItemStack[] b = second.getItems();
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (!ItemStack.isSameItemSameComponents(a[i], b[i])) return false;
        }
        return true;
    }
}
