// Stand-in for the JEI mod's mezz.jei.library.recipes.collect.RecipeMap: JEI's index of recipes by ingredient.
package mezz.jei.library.recipes.collect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.ingredients.IIngredientSupplier;
import mezz.jei.api.recipe.RecipeType;

public class RecipeMap {
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

    public <T> void addRecipe(RecipeType<T> recipeType, T recipe, IIngredientSupplier ingredientSupplier) {
        recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).add(recipe);
    }
}
