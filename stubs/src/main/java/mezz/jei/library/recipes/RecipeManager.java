// Stand-in for the JEI mod's mezz.jei.library.recipes.RecipeManager: the plugins' view of the running recipe manager.
package mezz.jei.library.recipes;

import java.util.Collection;
import java.util.List;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;

/**
 * Each method delegates to the internal manager without the null-argument and main-thread checks
 * JEI makes first.
 */
public class RecipeManager implements IRecipeManager {
    private final RecipeManagerInternal internal;

    public RecipeManager(RecipeManagerInternal internal) {
        this.internal = internal;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
        internal.addRecipes(recipeType, recipes);
    }

    @Override
    public <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
        internal.hideRecipes(recipeType, recipes);
    }

    @Override
    public <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
        internal.unhideRecipes(recipeType, recipes);
    }
}
