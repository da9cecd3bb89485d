// Stand-in for the JEI mod's mezz.jei.gui.recipes.RecipesGui: the recipe screen. It shows the recipe types asked
// for, each with the number of its shown recipes; show/showTypes/showRecipes open it over the current screen.
package mezz.jei.gui.recipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.library.recipes.RecipeManagerInternal;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RecipesGui extends Screen implements IRecipesGui {
    private final RecipeManagerInternal recipes;
    private final List<RecipeType<?>> types = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private Screen parentScreen;

    public RecipesGui(RecipeManagerInternal recipes) {
        super(Component.literal("Recipes"));
        this.recipes = recipes;
    }

    /** Opens on every type that has shown recipes. */
    public void show(List<RecipeType<?>> focused) {
        showTypes(focused);
    }

    @Override
    public void showTypes(List<RecipeType<?>> recipeTypes) {
        types.clear();
        types.addAll(recipeTypes);
        open();
    }

    public void showRecipes(RecipeType<?> recipeType) {
        showTypes(List.of(recipeType));
    }

    public void back() {
        onClose();
    }

    public void forward() {
    }

    private void open() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != this) parentScreen = minecraft.screen;
        updateLayout();
        minecraft.setScreen(this);
    }

    public void updateLayout() {
        lines.clear();
        for (RecipeType<?> type : types) {
            List<?> shown = recipes.createRecipeLookup(type).get().toList();
            lines.add(type.getUid() + ": " + shown.size() + " recipes");
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws just one line of text per type with its shown-recipe count, where JEI draws the
        // recipes through their categories.
        for (int i = 0; i < lines.size(); i++) graphics.drawString(font, lines.get(i), 8, 8 + i * 10, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parentScreen);
    }

    @Override
    public Optional<Screen> getParentScreen() {
        return Optional.ofNullable(parentScreen);
    }
}
