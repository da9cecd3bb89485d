// Stand-in for the JEI mod's mezz.jei.library.recipes.RecipeManagerInternal: the recipes of the running JEI by
// type, in the order added, each indexed into the RecipeMap; hidden recipes stay stored but are not shown.
package mezz.jei.library.recipes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import mezz.jei.api.ingredients.IIngredientSupplier;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.recipes.collect.RecipeMap;

public class RecipeManagerInternal {
    private final RecipeMap recipeMap = new RecipeMap();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Set<Object> hidden = new HashSet<>();

    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
        for (T recipe : recipes) addRecipe(recipeType, recipe);
    }

    private <T> void addRecipe(RecipeType<T> recipeType, T recipe) {
        recipeMap.addRecipe(recipeType, recipe, new IIngredientSupplier() {
        });
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).add(recipe);
    }

    public <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
        // The type is ignored and one set serves all types, so a hidden recipe is hidden under
        // every type; JEI keeps hidden recipes per type.
        hidden.addAll(recipes);
    }

    public <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
        hidden.removeAll(recipes);
    }

    public <T> RecipeLookup<T> createRecipeLookup(RecipeType<T> recipeType) {
        return new RecipeLookup<>(recipeType, this);
    }

    @SuppressWarnings("unchecked")
    <T> Stream<T> visible(RecipeType<T> recipeType) {
        return (Stream<T>) recipes.getOrDefault(recipeType, List.of()).stream().filter(recipe -> !hidden.contains(recipe));
    }
}
