// Stand-in for the JEI mod's mezz.jei.api.registration.IRecipeRegistration: only the members this project calls.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
