/*
 * Builds alloy furnace recipes that turn essence into seeds. It scans the item registry for ids
 * ending in _essence whose _seeds item exists in the same namespace. convert yields nothing, so
 * these recipes come only from getAllRecipes, which rebuilds the full list on each call.
 */
package com.lanvera.useless.content.recipe.adapters.mysticalagriculture;

import com.lanvera.useless.api.recipe.IRecipeAdapter;
import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;
import com.lanvera.useless.content.recipe.CountedIngredient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/**
 * Seeds from essence: every registered {@code <name>_essence} with a matching
 * {@code <name>_seeds} gives one recipe (4 essence and a seed base make one seed).
 */
public final class SeedEssenceRecipeAdapter implements IRecipeAdapter<AdvancedAlloyFurnaceRecipe> {
    private static final ResourceLocation SEED_BASE = ResourceLocation.fromNamespaceAndPath("mysticalagriculture", "prosperity_seed_base");

    @Override
    public Class<AdvancedAlloyFurnaceRecipe> getRecipeClass() {
        return AdvancedAlloyFurnaceRecipe.class;
    }

    @Override
    public AdvancedAlloyFurnaceRecipe convert(RecipeHolder<AdvancedAlloyFurnaceRecipe> holder, Level level) {
        return null;
    }

    public List<AdvancedAlloyFurnaceRecipe> getAllRecipes() {
        List<AdvancedAlloyFurnaceRecipe> recipes = new ArrayList<>();
        // Looked up once outside the loop, since it is the same for every recipe.
        Item base = BuiltInRegistries.ITEM.get(SEED_BASE);
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (!id.getPath().endsWith("_essence")) continue;
            // Strips the suffix. For example, mysticalagriculture:inferium_essence gives the name
            // inferium, the seeds id mysticalagriculture:inferium_seeds and the recipe id
            // mysticalagriculture:seed_essence/inferium. An essence with no seeds in its own
            // namespace is skipped.
            String name = id.getPath().substring(0, id.getPath().length() - "_essence".length());
            ResourceLocation seedsId = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), name + "_seeds");
            if (!BuiltInRegistries.ITEM.containsKey(seedsId)) continue;
            List<CountedIngredient> inputs = new ArrayList<>();
            inputs.add(new CountedIngredient(Ingredient.of(BuiltInRegistries.ITEM.get(id)), 4L));
            // The seed base is added only when its id is registered; otherwise the recipe is 4
            // essence to 1 seed alone, and the base looked up above is not used.
            if (BuiltInRegistries.ITEM.containsKey(SEED_BASE)) {
                inputs.add(new CountedIngredient(Ingredient.of(base), 1L));
            }
            recipes.add(AdvancedAlloyFurnaceRecipe.of(
                    ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "seed_essence/" + name),
                    inputs, List.of(new ItemStack(BuiltInRegistries.ITEM.get(seedsId)))));
        }
        return recipes;
    }
}
