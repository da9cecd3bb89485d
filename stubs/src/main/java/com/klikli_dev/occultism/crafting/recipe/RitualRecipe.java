// Stand-in for the Occultism mod's com.klikli_dev.occultism.crafting.recipe.RitualRecipe: a ritual.
package com.klikli_dev.occultism.crafting.recipe;

public class RitualRecipe {
}
