// Stand-in for the JEI mod's mezz.jei.library.recipes.RecipeLookup: the shown recipes of one type.
package mezz.jei.library.recipes;

import java.util.stream.Stream;
import mezz.jei.api.recipe.RecipeType;

public class RecipeLookup<R> {
    private final RecipeType<R> recipeType;
    private final RecipeManagerInternal internal;

    public RecipeLookup(RecipeType<R> recipeType, RecipeManagerInternal internal) {
        this.recipeType = recipeType;
        this.internal = internal;
    }

    public Stream<R> get() {
        return internal.visible(recipeType);
    }
}
