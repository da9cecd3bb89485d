// Stand-in for the host game's mezz.jei.api.ingredients.IIngredientSupplier: only the members this project calls.
package mezz.jei.api.ingredients;

public class IIngredientSupplier {
}
