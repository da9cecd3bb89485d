/*
 * Drives the budgeted recipe catalog from server lifecycle events: after each server tick it
 * advances the catalog against the overworld, and once the server has stopped it cancels the
 * catalog for every loaded level. Both handlers do nothing unless catalog patch support is
 * enabled.
 */
package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.content.catalog.BudgetedRecipeCatalog;
import com.lanvera.useless.stretcher.content.catalog.CatalogPatchSupport;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class BudgetedCatalogEvents {
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Only the overworld is passed here; other levels are touched by this class only when the
        // server stops.
        if (!CatalogPatchSupport.enabled() || event.getServer().overworld() == null) return;
        BudgetedRecipeCatalog.tick(event.getServer().overworld());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        if (!CatalogPatchSupport.enabled()) return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            BudgetedRecipeCatalog.cancel(level);
        }
    }
}
