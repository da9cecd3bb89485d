/*
 * Client tick hook that keeps warming up the alloy furnace recipe catalog while a level is loaded.
 * Once a new catalog is ready, it refreshes the JEI recipes and the local player's beef tool
 * attack damage, one time per catalog.
 */
package com.lanvera.useless.init;

import com.lanvera.useless.UselessMod;
import com.lanvera.useless.compat.jei.JEIPlugin;
import com.lanvera.useless.content.items.EndlessBeafItem;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = UselessMod.MODID, value = Dist.CLIENT)
public final class ClientSetup {
    /** The catalog entries the ready callback last ran for. */
    private static List<AlloyFurnaceRecipeCatalog.Entry> notified;

    private ClientSetup() {
    }

    /** Builds the client catalog once a level is there and reports each new catalog once. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            // Clearing this on leaving a level makes the next level's catalog trigger the callback
            // again, even if the same list object comes back.
            notified = null;
            return;
        }
        AlloyFurnaceRecipeCatalog.prewarm(minecraft.level);
        if (!AlloyFurnaceRecipeCatalog.isReady(minecraft.level)) {
            return;
        }
        List<AlloyFurnaceRecipeCatalog.Entry> entries = AlloyFurnaceRecipeCatalog.entries(minecraft.level);
        // Compared by reference: the callback runs only when the catalog returns a different list
        // object, not when the contents change inside the same list.
        if (entries != notified) {
            notified = entries;
            onRecipeCatalogReady();
        }
    }

    private static void onRecipeCatalogReady() {
        JEIPlugin.refreshAlloyFurnaceRecipes();
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            EndlessBeafItem.refreshAttackDamage(player);
        }
    }
}
