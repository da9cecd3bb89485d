// Stand-in for the host game's mezz.jei.library.recipes.collect.RecipeMap: only the members this project calls.
package mezz.jei.library.recipes.collect;

public class RecipeMap {
}
