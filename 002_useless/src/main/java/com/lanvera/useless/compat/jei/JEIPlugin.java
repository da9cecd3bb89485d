/*
 * Feeds the alloy furnace catalog to JEI and keeps JEI in step as the catalog changes.
 * registerRecipes hands JEI the entries that exist at registration. onRuntimeAvailable stores the
 * runtime and runs refreshAlloyFurnaceRecipes, which compares the catalog with what was
 * registered. onRuntimeUnavailable drops the runtime and clears both tracking collections. The
 * static map and set are shared by these calls: the map records what JEI was given, and the set
 * records which of those entries are hidden now.
 */
package com.lanvera.useless.compat.jei;

import com.lanvera.useless.UselessMod;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeIdentity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

@JeiPlugin
public class JEIPlugin implements IModPlugin {
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(UselessMod.MODID, "jei_plugin");

    /** Every alloy recipe handed to the current JEI runtime, by identity. */
    private static final Map<AlloyFurnaceRecipeIdentity, AlloyFurnaceRecipeCatalog.Entry> registeredAlloyFurnaceRecipes =
            new LinkedHashMap<>();
    /** The registered ones that are hidden because the catalog no longer holds them. */
    private static final Set<AlloyFurnaceRecipeIdentity> hiddenAlloyFurnaceRecipes = new HashSet<>();
    /**
     * This is null until JEI reports its runtime and again after the runtime goes away;
     * refreshAlloyFurnaceRecipes does nothing while it is null.
     */
    private static IJeiRuntime runtime;

    public static IJeiRuntime getRuntime() {
        return runtime;
    }

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new AdvancedAlloyFurnaceRecipeCategory());
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Both collections are reset so that they describe only what this registration pass hands
        // to JEI.
        registeredAlloyFurnaceRecipes.clear();
        hiddenAlloyFurnaceRecipes.clear();
        Level level = Minecraft.getInstance().level;
        // Before the catalog is ready nothing is registered; the refresh adds the recipes later.
        if (level == null || !AlloyFurnaceRecipeCatalog.isReady(level)) {
            return;
        }
        List<AlloyFurnaceRecipeCatalog.Entry> entries = AlloyFurnaceRecipeCatalog.entries(level);
        registration.addRecipes(AdvancedAlloyFurnaceRecipeCategory.TYPE, entries);
        // Entries are recorded by identity so that a later refresh can tell which catalog entries
        // JEI already holds.
        entries.forEach(entry -> registeredAlloyFurnaceRecipes.put(entry.identity(), entry));
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
        refreshAlloyFurnaceRecipes();
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
        registeredAlloyFurnaceRecipes.clear();
        hiddenAlloyFurnaceRecipes.clear();
    }

    /**
     * Brings the runtime in line with the catalog: new recipes are added, gone ones hidden, and
     * hidden ones that are back are shown again.
     */
    public static void refreshAlloyFurnaceRecipes() {
        Level level = Minecraft.getInstance().level;
        if (runtime == null || level == null || !AlloyFurnaceRecipeCatalog.isReady(level)) {
            return;
        }
        IRecipeManager manager = runtime.getRecipeManager();
        // A LinkedHashMap keeps catalog order for the added list; if an identity repeats, only its
        // last entry is kept.
        Map<AlloyFurnaceRecipeIdentity, AlloyFurnaceRecipeCatalog.Entry> current = new LinkedHashMap<>();
        AlloyFurnaceRecipeCatalog.entries(level).forEach(entry -> current.put(entry.identity(), entry));
        List<AlloyFurnaceRecipeCatalog.Entry> added = new ArrayList<>();
        List<AlloyFurnaceRecipeCatalog.Entry> shown = new ArrayList<>();
        List<AlloyFurnaceRecipeCatalog.Entry> hidden = new ArrayList<>();
        current.forEach((identity, entry) -> {
            // An identity JEI never saw is added. One it saw that is currently hidden is shown
            // again, using the registered entry object rather than the new one. For example, if A
            // and B are registered with B hidden and the catalog now holds A, B and C, then C is
            // added and B is shown.
            if (!registeredAlloyFurnaceRecipes.containsKey(identity)) added.add(entry);
            else if (hiddenAlloyFurnaceRecipes.remove(identity)) shown.add(registeredAlloyFurnaceRecipes.get(identity));
        });
        registeredAlloyFurnaceRecipes.forEach((identity, entry) -> {
            // Set.add returns false for an identity that is already hidden, so each gone entry is
            // hidden once rather than on every refresh.
            if (!current.containsKey(identity) && hiddenAlloyFurnaceRecipes.add(identity)) hidden.add(entry);
        });
        if (!hidden.isEmpty()) manager.hideRecipes(AdvancedAlloyFurnaceRecipeCategory.TYPE, hidden);
        if (!shown.isEmpty()) manager.unhideRecipes(AdvancedAlloyFurnaceRecipeCategory.TYPE, shown);
        if (!added.isEmpty()) {
            manager.addRecipes(AdvancedAlloyFurnaceRecipeCategory.TYPE, added);
            // Added entries join the registered map only after JEI has taken them, so the next
            // refresh treats them as known.
            added.forEach(entry -> registeredAlloyFurnaceRecipes.put(entry.identity(), entry));
        }
    }
}
