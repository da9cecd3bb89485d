// Stand-in for the host game's mezz.jei.api.gui.builder.IRecipeLayoutBuilder: only the members this project calls.
package mezz.jei.api.gui.builder;

public class IRecipeLayoutBuilder {
}
