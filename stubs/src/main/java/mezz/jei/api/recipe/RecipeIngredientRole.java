// Stand-in for the JEI mod's mezz.jei.api.recipe.RecipeIngredientRole: only the members this project calls.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY
}
