// Stand-in for the JEI mod's mezz.jei.api.ingredients.IIngredientSupplier: the ingredients of one recipe, for indexing.
package mezz.jei.api.ingredients;

public interface IIngredientSupplier {
}
