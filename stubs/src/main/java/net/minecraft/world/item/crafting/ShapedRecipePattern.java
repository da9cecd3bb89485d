// Stand-in for the host game's net.minecraft.world.item.crafting.ShapedRecipePattern: a crafting grid pattern and its key.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    private final int width, height;
    private final NonNullList<Ingredient> ingredients;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients) {
        this.width = width; this.height = height; this.ingredients = ingredients;
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) { return of(key, List.of(pattern)); }
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        // Blank outer rows and columns are kept here, while the game trims them and rejects key
        // symbols the pattern never uses.
        int height = pattern.size(), width = pattern.isEmpty() ? 0 : pattern.get(0).length();
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            String row = pattern.get(y);
            if (row.length() != width) throw new IllegalArgumentException("Pattern must be rectangular");
            for (int x = 0; x < width; x++) {
                char c = row.charAt(x);
                Ingredient ingredient = c == ' ' ? Ingredient.EMPTY : key.get(c);
                if (ingredient == null) throw new IllegalArgumentException("Pattern references symbol '" + c + "' but it's not defined in the key");
                ingredients.set(x + y * width, ingredient);
            }
        }
        return new ShapedRecipePattern(width, height, ingredients);
    }

    public boolean matches(CraftingInput input) {
        // There is no mirrored check here, while the game also accepts the grid flipped left to
        // right.
        if (input.width() != width || input.height() != height) return false;
        for (int i = 0; i < ingredients.size(); i++) if (!ingredients.get(i).test(input.getItem(i))) return false;
        return true;
    }
    public int width() { return width; }
    public int height() { return height; }
    public NonNullList<Ingredient> ingredients() { return ingredients; }
    public ItemStack firstMatchFor(int index) { ItemStack[] items = ingredients.get(index).getItems(); return items.length == 0 ? ItemStack.EMPTY : items[0]; }
}
