package com.lanvera.useless.stretcher.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.stretcher.content.catalog.CatalogLog;
import com.lanvera.useless.stretcher.content.catalog.CatalogSyncGate;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.RecipeData;

/** The client catalog waits for the recipe and tag packets and a quiet window, then reports ready once. */
class ClientCatalogLifecycleTest {
    private static final String READY = "Stretcher catalog ready callback";

    @Test
    void recipeAndTagUpdatesResyncAndFireTheCallbackOnce() {
        Host host = Host.shared();
        Minecraft mc = Minecraft.getInstance();
        // The server's recipe packet and then a tag packet reach the client, as after /reload.
        String log = CatalogLog.capture(() -> {
            RecipeData.recipesToClient(host.server, mc.getConnection());
            NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(host.server.registryAccess(), true, true));
            assertFalse(AlloyFurnaceRecipeCatalog.isReady(mc.level));
            for (int i = 0; i < 4; i++) host.client.tick();
        });
        assertTrue(log.contains("reason=recipes-updated") && log.contains("reason=tags-updated"), log);
        assertTrue(log.contains("Stretcher catalog waiting: reason=sync-quiet-window"), log);
        assertEquals(0, CatalogLog.count(log, READY));
        log = CatalogLog.capture(() -> {
            CatalogLog.tickUntil(CatalogJeiPublication::ready, host.client::tick);
            for (int i = 0; i < 10; i++) host.client.tick();
        });
        assertEquals(1, CatalogLog.count(log, READY), log);
        assertTrue(AlloyFurnaceRecipeCatalog.isReady(mc.level));
        assertEquals(4, AlloyFurnaceRecipeCatalog.entries(mc.level).size());
        // The client's catalog is its own: built over frames for the client's recipe manager.
        assertTrue(log.contains("Cooperative catalog published"), log);
    }

    @Test
    void gateNeedsBothPacketsTheSameOwnerAndTheQuietWindow() {
        Object manager = new Object(), connection = new Object(), other = new Object();
        CatalogSyncGate gate = new CatalogSyncGate(5);
        // Tags that came first for a manager without a connection are kept when the connection arrives.
        gate.observe(manager, null, 0);
        gate.tags(0);
        gate.recipes(manager, connection, 10);
        assertFalse(gate.ready(manager, connection, 14, true));
        assertEquals("sync-quiet-window", gate.waitingFor(14, true));
        assertTrue(gate.ready(manager, connection, 15, true));
        assertFalse(gate.ready(manager, connection, 15, false));
        assertEquals("jei-runtime", gate.waitingFor(15, false));
        // A new manager starts over: its recipes and tags must both arrive again.
        gate.recipes(other, connection, 20);
        assertEquals("tag-packet", gate.waitingFor(30, true));
        assertFalse(gate.ready(other, connection, 30, true));
        gate.tags(30);
        assertTrue(gate.ready(other, connection, 35, true));
        assertFalse(gate.ready(manager, connection, 35, true));
    }
}
