/*
 * Collects recipe adapters for AE2 Lightning Tech content and uses them in two ways. load
 * registers every collected adapter with the alloy furnace manager under the "ae2lt" source.
 * getJeiRecipes runs every adapter over every recipe in a vanilla RecipeManager to build a list
 * for JEI. The static adapter list is guarded by the class lock, and an adapter takes part only in
 * calls made after its register call.
 */
package com.lanvera.useless.content.recipe.adapters.ae.ae2lt;

import com.lanvera.useless.api.recipe.IRecipeAdapter;
import com.lanvera.useless.content.recipe.AdapterGuards;
import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeManager;
import com.lanvera.useless.content.recipe.RecipeConversionUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/**
 * AE2 Lightning Tech recipes. Its adapters live in this package, so the general adapter pass
 * skips them; their recipes are gathered here in one call instead.
 */
public final class AELightningTechCompatLoader {
    private static final List<IRecipeAdapter<?>> ADAPTERS = new ArrayList<>();

    private AELightningTechCompatLoader() {
    }

    public static synchronized void register(IRecipeAdapter<?> adapter) {
        ADAPTERS.add(adapter);
    }

    /** Makes the loaded adapters known to the manager under the "ae2lt" source. */
    public static synchronized void load(AlloyFurnaceRecipeManager manager) {
        ADAPTERS.forEach(adapter -> manager.registerAdapter("ae2lt", adapter));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<AdvancedAlloyFurnaceRecipe> getJeiRecipes(RecipeManager manager, Level level) {
        List<IRecipeAdapter<?>> adapters;
        synchronized (AELightningTechCompatLoader.class) {
            // The snapshot is taken under the lock so the long conversion loop runs without
            // holding it; adapters registered meanwhile are not seen by this call.
            adapters = List.copyOf(ADAPTERS);
        }
        List<AdvancedAlloyFurnaceRecipe> recipes = new ArrayList<>();
        if (adapters.isEmpty()) return recipes;
        for (RecipeHolder<?> holder : manager.getRecipes()) {
            for (IRecipeAdapter adapter : adapters) {
                // Recipes are the outer loop and adapters the inner one, so the results for one
                // recipe stay together. Raw types let each adapter take the wildcard holder, and
                // List.of() is passed as the default result.
                List<AdvancedAlloyFurnaceRecipe> converted = AdapterGuards.callEach(adapter, "convertAll",
                        () -> RecipeConversionUtils.<Recipe<?>>convertAll(adapter, holder, level), List.of());
                recipes.addAll(converted);
            }
        }
        return recipes;
    }
}
