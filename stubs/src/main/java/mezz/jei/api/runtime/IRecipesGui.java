// Stand-in for the JEI mod's mezz.jei.api.runtime.IRecipesGui: JEI's recipe screen.
package mezz.jei.api.runtime;

import java.util.Optional;
import net.minecraft.client.gui.screens.Screen;

public interface IRecipesGui {
    /** The screen the recipe screen returns to. */
    Optional<Screen> getParentScreen();
}
