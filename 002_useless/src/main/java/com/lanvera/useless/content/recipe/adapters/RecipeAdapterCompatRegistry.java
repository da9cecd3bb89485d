/*
 * Registers, once per run, the recipe adapters of the supported mods that are loaded. ae2lt
 * registration is handed to its own loader.
 */
package com.lanvera.useless.content.recipe.adapters;

import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeManager;
import com.lanvera.useless.content.recipe.adapters.ae.ae2cs.CrystalGrowthRecipeAdapter;
import com.lanvera.useless.content.recipe.adapters.ae.ae2lt.AELightningTechCompatLoader;
import com.lanvera.useless.content.recipe.adapters.mysticalagriculture.SeedEssenceRecipeAdapter;

import net.neoforged.fml.ModList;

/**
 * Registers the adapters of the mods that are present.
 */
public final class RecipeAdapterCompatRegistry {
    /**
     * Read and written only inside the synchronized registerAll.
     */
    private static boolean registered;

    private RecipeAdapterCompatRegistry() {
    }

    public static boolean isLoaded(String modId) {
        ModList mods = ModList.get();
        // With a null ModList, every mod counts as absent.
        return mods != null && mods.isLoaded(modId);
    }

    public static synchronized void registerAll() {
        if (registered) return;
        // The flag is set before registering, so a later call does nothing even if registration
        // threw part-way.
        registered = true;
        AlloyFurnaceRecipeManager manager = AlloyFurnaceRecipeManager.getInstance();
        if (isLoaded("mysticalagriculture")) {
            manager.registerAdapter("mysticalagriculture", new SeedEssenceRecipeAdapter());
        }
        if (isLoaded("ae2cs")) {
            manager.registerAdapter("ae2cs", new CrystalGrowthRecipeAdapter());
        }
        if (isLoaded("ae2lt")) {
            AELightningTechCompatLoader.load(manager);
        }
    }
}
