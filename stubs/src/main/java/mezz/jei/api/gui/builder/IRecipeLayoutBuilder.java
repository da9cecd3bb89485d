// Stand-in for the JEI mod's mezz.jei.api.gui.builder.IRecipeLayoutBuilder: receives the slots of a recipe layout.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
