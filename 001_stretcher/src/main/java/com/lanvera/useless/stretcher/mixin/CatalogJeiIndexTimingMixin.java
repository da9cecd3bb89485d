/*
 * Reroutes every RecipeMap.addRecipe call made inside JEI's internal addRecipe through
 * CatalogJeiPublicationTiming.index, passing the map, recipe type, recipe and ingredients
 * unchanged. Because the call is replaced rather than wrapped, a recipe enters the map only
 * through index; require = 1 turns a missing call site into an error.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.client.CatalogJeiPublicationTiming;

import mezz.jei.api.ingredients.IIngredientSupplier;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.recipes.collect.RecipeMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "mezz.jei.library.recipes.RecipeManagerInternal", remap = false)
public abstract class CatalogJeiIndexTimingMixin {
    @Redirect(method = "addRecipe", at = @At(value = "INVOKE",
        target = "Lmezz/jei/library/recipes/collect/RecipeMap;addRecipe(Lmezz/jei/api/recipe/RecipeType;Ljava/lang/Object;Lmezz/jei/api/ingredients/IIngredientSupplier;)V"),
        require = 1)
    private <T> void stretcher$timeIndex(
        RecipeMap map,
        RecipeType<T> recipeType,
        T recipe,
        IIngredientSupplier ingredients
    ) {
        CatalogJeiPublicationTiming.index(map, recipeType, recipe, ingredients);
    }
}
