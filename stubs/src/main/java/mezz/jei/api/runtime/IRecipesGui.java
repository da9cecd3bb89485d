// Stand-in for the JEI mod's mezz.jei.api.runtime.IRecipesGui: JEI's recipe screen.
package mezz.jei.api.runtime;

import java.util.List;
import java.util.Optional;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.gui.screens.Screen;

public interface IRecipesGui {
    /** The screen the recipe screen returns to. */
    Optional<Screen> getParentScreen();

    /** Opens the recipe screen on these recipe types. */
    void showTypes(List<RecipeType<?>> recipeTypes);
}
