// Stand-in for the host game's mezz.jei.api.recipe.IFocusGroup: only the members this project calls.
package mezz.jei.api.recipe;

public class IFocusGroup {
}
