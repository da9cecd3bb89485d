// Stand-in for the JEI mod's mezz.jei.api.recipe.IFocusGroup: the ingredients the viewer focused on.
package mezz.jei.api.recipe;

public interface IFocusGroup {
    boolean isEmpty();
}
