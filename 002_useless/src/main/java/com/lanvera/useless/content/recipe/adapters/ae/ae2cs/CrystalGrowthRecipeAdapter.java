/*
 * Supplies fixed crystal growth recipes to the catalog. Each takes a budding block as a mold and
 * 1000 of water, and gives crystals with no item inputs. The catalog treats this class as a
 * list-based adapter and reads its recipes through getAllRecipes, so convert is not used on that
 * path.
 */
package com.lanvera.useless.content.recipe.adapters.ae.ae2cs;

import com.lanvera.useless.api.recipe.IRecipeAdapter;
import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Crystal growth: a budding block used as a mold and a bucket of water grow crystals.
 */
public final class CrystalGrowthRecipeAdapter implements IRecipeAdapter<AdvancedAlloyFurnaceRecipe> {
    /** Budding block, crystal, crystals per run. */
    private static final String[][] GROWTH = {
            {"ae2:flawless_budding_quartz", "ae2:certus_quartz_crystal", "4"},
            {"ae2:flawed_budding_quartz", "ae2:certus_quartz_crystal", "2"}
    };

    @Override
    public Class<AdvancedAlloyFurnaceRecipe> getRecipeClass() {
        return AdvancedAlloyFurnaceRecipe.class;
    }

    @Override
    public AdvancedAlloyFurnaceRecipe convert(RecipeHolder<AdvancedAlloyFurnaceRecipe> holder, Level level) {
        // Always returns null; these recipes come only from getAllRecipes.
        return null;
    }

    public List<AdvancedAlloyFurnaceRecipe> getAllRecipes() {
        List<AdvancedAlloyFurnaceRecipe> recipes = new ArrayList<>();
        for (String[] growth : GROWTH) {
            ResourceLocation budding = ResourceLocation.parse(growth[0]);
            ResourceLocation crystal = ResourceLocation.parse(growth[1]);
            // Rows whose items are not registered are skipped, so without those items the list is
            // empty.
            if (!BuiltInRegistries.ITEM.containsKey(budding) || !BuiltInRegistries.ITEM.containsKey(crystal)) continue;
            // Example: the first row yields id ae2cs:crystal_growth/flawless_budding_quartz and 4
            // certus quartz crystals with the default time and energy. The budding block is listed
            // as a mold and is not consumed.
            recipes.add(new AdvancedAlloyFurnaceRecipe(
                    ResourceLocation.fromNamespaceAndPath("ae2cs", "crystal_growth/" + budding.getPath()),
                    List.of(), List.of(new FluidStack(Fluids.WATER, 1000)),
                    List.of(Ingredient.of(BuiltInRegistries.ITEM.get(budding))),
                    List.of(new ItemStack(BuiltInRegistries.ITEM.get(crystal), Integer.parseInt(growth[2]))),
                    List.of(), AdvancedAlloyFurnaceRecipe.DEFAULT_TIME, AdvancedAlloyFurnaceRecipe.DEFAULT_ENERGY));
        }
        return recipes;
    }
}
