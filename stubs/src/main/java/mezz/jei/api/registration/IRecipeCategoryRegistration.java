// Stand-in for the JEI mod's mezz.jei.api.registration.IRecipeCategoryRegistration: only the members this project calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeCategoryRegistration {
    void addRecipeCategories(IRecipeCategory<?>... recipeCategories);
}
