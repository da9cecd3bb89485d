// Stand-in for the JEI mod's mezz.jei.api.runtime.IJeiRuntime: JEI's running state.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();

    IRecipesGui getRecipesGui();
}
