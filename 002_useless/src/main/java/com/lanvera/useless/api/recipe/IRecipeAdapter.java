package com.lanvera.useless.api.recipe;

import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;

import java.util.List;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/**
 * Turns recipes of another mod into alloy furnace recipes.
 */
public interface IRecipeAdapter<T extends Recipe<?>> {
    /** Recipes whose class is this class or a subclass are handed to {@link #convert}. */
    Class<T> getRecipeClass();

    /** Returns null when the recipe cannot run in the alloy furnace. */
    AdvancedAlloyFurnaceRecipe convert(RecipeHolder<T> holder, Level level);

    default List<AdvancedAlloyFurnaceRecipe> convertAll(RecipeHolder<T> holder, Level level) {
        AdvancedAlloyFurnaceRecipe recipe = convert(holder, level);
        return recipe == null ? List.of() : List.of(recipe);
    }

    /** Recipes that exist only for this adapter, such as ones built from registries. */
    default List<RecipeHolder<?>> getGeneratedRecipes(Level level) {
        return List.of();
    }
}
