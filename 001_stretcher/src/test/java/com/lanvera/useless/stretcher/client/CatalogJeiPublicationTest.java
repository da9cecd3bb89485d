/*
 * Drives the client until the recipe catalog is published to JEI, then changes the recipe packet
 * twice. The first time drops one recipe, the second restores the full set. Between these, the
 * lock on the recipe screen and the HUD progress lines are checked, along with the logged counts
 * of submitted, hidden and unhidden recipes.
 */
package com.lanvera.useless.stretcher.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.compat.jei.AdvancedAlloyFurnaceRecipeCategory;
import com.lanvera.useless.compat.jei.JEIPlugin;
import com.lanvera.useless.stretcher.content.catalog.CatalogLog;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.gui.recipes.RecipesGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.RecipeData;

/**
 * The alloy recipes reach the stand-in JEI runtime in batches (added, hidden, shown again); the recipe
 * screen stays shut while publishing, and the progress overlay is drawn meanwhile.
 */
class CatalogJeiPublicationTest {
    /**
     * Ticks the client until publication reports ready, then ten more times so work queued on the
     * final tick also runs. The HUD lines from every tick are collected and returned.
     */
    private static List<String> settle(Host host) {
        List<String> hud = new ArrayList<>();
        Runnable tick = () -> {
            host.client.tick();
            // The HUD text is copied on each tick, so lines drawn only briefly are still caught.
            hud.addAll(host.client.hud);
        };
        CatalogLog.tickUntil(CatalogJeiPublication::ready, tick);
        for (int i = 0; i < 10; i++) tick.run();
        return hud;
    }

    /**
     * Clears the screen and asks JEI to open the alloy furnace category. It returns null if no
     * screen appears, which is what happens while publication is locked. Otherwise it returns the
     * screen's text joined by "|" and closes the screen.
     */
    private static String shown() {
        Minecraft mc = Minecraft.getInstance();
        // Without clearing first, a screen left over from an earlier call would be mistaken for a
        // new one.
        mc.setScreen(null);
        JEIPlugin.getRuntime().getRecipesGui().showTypes(List.of(AdvancedAlloyFurnaceRecipeCategory.TYPE));
        if (mc.screen == null) return null;
        RecipesGui gui = assertInstanceOf(RecipesGui.class, mc.screen);
        String text = String.join("|", Host.shared().client.describeScreen());
        // Closes the screen so the next call starts with none open.
        gui.onClose();
        return text;
    }

    @Test
    void publishesInBatchesAndLocksTheRecipeScreenMeanwhile() {
        Host host = Host.shared();
        Minecraft mc = Minecraft.getInstance();
        // Settles first, so that publication from loading is finished before any counts are
        // compared.
        settle(host);
        assertTrue(CatalogJeiPublication.ready());
        // All four alloy recipes are published at the start.
        assertTrue(shown().contains("useless_mod:advanced_alloy_furnace: 4 recipes"));

        // A recipe packet without one recipe: that recipe is hidden in JEI, the screen is shut meanwhile.
        RecipeManager recipes = mc.getConnection().getRecipeManager();
        List<RecipeHolder<?>> fewer = new ArrayList<>(recipes.getRecipes());
        // Only useful_ingot is removed, so the expected count drops from 4 to 3.
        fewer.removeIf(holder -> holder.id().getPath().equals("useful_ingot"));
        recipes.replaceRecipes(fewer);
        // The event is posted by hand, as the client does when a recipe packet arrives.
        String log = CatalogLog.capture(() -> NeoForge.EVENT_BUS.post(new RecipesUpdatedEvent(recipes)));
        assertTrue(CatalogJeiPublication.blocked());
        assertNull(shown());
        // Even a direct setScreen with the recipe GUI must be refused while publication is
        // blocked.
        mc.setScreen((Screen) JEIPlugin.getRuntime().getRecipesGui());
        assertNull(mc.screen);
        log += CatalogLog.capture(() -> {
            List<String> hud = settle(host);
            assertTrue(hud.stream().anyMatch(text -> text.startsWith("gui.useless_stretcher.jei_publication.")), hud.toString());
        });
        // Exactly one recipe is hidden and nothing is submitted, so the change was handled as a
        // hide rather than a rebuild.
        assertTrue(log.contains("Stretcher JEI publication complete") && log.contains("submitted=0, hidden=1, unhidden=0"), log);
        assertFalse(CatalogJeiPublication.blocked());
        assertTrue(shown().contains("useless_mod:advanced_alloy_furnace: 3 recipes"));

        // The full packet again: the hidden recipe is shown again, nothing is added twice.
        log = CatalogLog.capture(() -> {
            // The server sends its full recipe set again, including useful_ingot.
            RecipeData.recipesToClient(host.server, mc.getConnection());
            settle(host);
        });
        // The returning recipe is unhidden rather than submitted a second time, which is why the
        // count goes back to 4 and not 5.
        assertTrue(log.contains("submitted=0, hidden=0, unhidden=1"), log);
        assertTrue(shown().contains("useless_mod:advanced_alloy_furnace: 4 recipes"));
        // The ready callback fires only once in this round, even though the packet arrived again.
        assertEquals(1, CatalogLog.count(log, "Stretcher catalog ready callback"), log);
    }
}
