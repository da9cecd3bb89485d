// Stand-in for the host game's mezz.jei.api.recipe.category.IRecipeCategory: only the members this project calls.
package mezz.jei.api.recipe.category;

public class IRecipeCategory<T0> {
}
