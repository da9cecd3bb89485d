/*
 * Drives the client-side alloy furnace catalog rebuild and its JEI publication from NeoForge
 * events and a static tick method. Recipe and tag events feed a shared CatalogSyncGate and reset
 * the revision markers. tick watches the level's recipe manager and connection and waits until the
 * gate reports ready, with JEI's runtime settled when JEI is loaded. It then requests a budgeted
 * build once per gate revision. Once the catalog and publication are ready, it runs the base mod's
 * ready callback once per revision and entries object. frame steps the pending build each rendered
 * frame. Logout clears all shared state.
 */
package com.lanvera.useless.stretcher.client;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.stretcher.content.catalog.BudgetedRecipeCatalog;
import com.lanvera.useless.stretcher.content.catalog.CatalogPatchSupport;
import com.lanvera.useless.stretcher.content.catalog.CatalogSyncGate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

@EventBusSubscriber(modid = "useless_stretcher", value = Dist.CLIENT)
public final class ClientCatalogLifecycle {
    /**
     * The single gate shared by every handler; its revision is the value that requestedRevision
     * and refreshedRevision are compared against.
     */
    private static final CatalogSyncGate GATE =
            new CatalogSyncGate(5);

    /**
     * Advanced only by tick(); event handlers pass the current value to the gate.
     */
    private static long tick;
    /**
     * -1 means no build has been requested for any revision, and frame does nothing while it is
     * negative.
     */
    private static long requestedRevision = -1L;
    private static long refreshedRevision = -1L;
    /**
     * The entries object last handed to the callback. A different object under the same revision
     * makes tick notify again.
     */
    private static Object notifiedEntries;
    /**
     * The level whose build may be running; used to cancel that build when the recipe manager
     * changes or on logout.
     */
    private static Level observed;
    /**
     * Set when tags arrive before a connection exists; the recipes handler records them with the
     * gate right after the recipes.
     */
    private static boolean pendingConfigurationTags;
    private static boolean jeiReady;
    private static String lastWait = "";
    private static String lastFailure = "";

    private ClientCatalogLifecycle() {}

    @SubscribeEvent
    public static void recipes(RecipesUpdatedEvent event) {
        if (!CatalogPatchSupport.enabled()) return;
        Minecraft minecraft = Minecraft.getInstance();
        // Recipes go to the gate before any deferred tags, so the gate sees them in that order.
        GATE.recipes(event.getRecipeManager(),
                minecraft.getConnection(), tick);
        if (pendingConfigurationTags) {
            GATE.tags(tick);
            pendingConfigurationTags = false;
        }
        invalidate(minecraft.level, "recipes-updated");
    }

    @SubscribeEvent
    public static void tags(TagsUpdatedEvent event) {
        // Only tag updates from a received client packet matter here; other causes are ignored.
        if (!CatalogPatchSupport.enabled() ||
                event.getUpdateCause() != TagsUpdatedEvent.UpdateCause
                        .CLIENT_PACKET_RECEIVED) return;
        Minecraft minecraft = Minecraft.getInstance();
        // With no connection yet, the gate cannot observe a manager, so the tag notice is
        // deferred.
        if (minecraft.getConnection() == null) pendingConfigurationTags = true;
        else {
            GATE.observe(minecraft.getConnection().getRecipeManager(),
                    minecraft.getConnection(), tick);
            GATE.tags(tick);
        }
        invalidate(minecraft.level, "tags-updated");
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        if (!CatalogPatchSupport.enabled()) return;
        if (observed != null) {
            // The running build is cancelled before the catalog is invalidated, for the level that
            // was last observed.
            BudgetedRecipeCatalog.cancel(observed);
            AlloyFurnaceRecipeCatalog.invalidate(observed);
        }
        if (CatalogPatchSupport.jeiPublicationEnabled()) CatalogJeiPublication.invalidate();
        GATE.reset(tick);
        observed = null;
        pendingConfigurationTags = false;
        refreshedRevision = -1L;
        requestedRevision = -1L;
        notifiedEntries = null;
        lastWait = "";
        lastFailure = "";
    }

    /**
     * Clearing both markers makes tick request a new build and notify again. A null level skips
     * catalog invalidation but still resets the markers.
     */
    private static void invalidate(Level level, String reason) {
        if (level != null) AlloyFurnaceRecipeCatalog.invalidate(level);
        if (CatalogPatchSupport.jeiPublicationEnabled()) CatalogJeiPublication.invalidate();
        refreshedRevision = -1L;
        requestedRevision = -1L;
        notifiedEntries = null;
        LogUtils.getLogger().info(
                "Stretcher catalog sync: reason={}, revision={}, thread={}",
                reason, GATE.revision(), Thread.currentThread().getName());
    }

    public static void runtimeAvailable() {
        jeiReady = true;
    }

    /**
     * Clearing refreshedRevision makes tick run the ready callback again once the runtime returns.
     */
    public static void runtimeUnavailable() {
        jeiReady = false;
        refreshedRevision = -1L;
    }

    @SubscribeEvent
    public static void frame(RenderFrameEvent.Post event) {
        // Acts only after tick has requested a build for the gate's current revision, and only on
        // the observed level's recipe manager.
        if (!CatalogPatchSupport.enabled() || requestedRevision < 0L ||
                requestedRevision != GATE.revision()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || observed == null ||
                minecraft.level.getRecipeManager() != observed.getRecipeManager()) return;
        // Steps the build until the catalog is ready; publication frames run only afterwards.
        if (!AlloyFurnaceRecipeCatalog.isReady(minecraft.level)) {
            BudgetedRecipeCatalog.tick(minecraft.level, 4_000_000L, 32_768);
            return;
        }
        if (CatalogPatchSupport.jeiPublicationEnabled()) CatalogJeiPublication.frame();
    }

    @SubscribeEvent
    public static void opening(ScreenEvent.Opening event) {
        // Cancels opening a recipe screen while publication is blocked.
        if (CatalogPatchSupport.jeiPublicationEnabled() && CatalogJeiPublication.blocked() &&
                CatalogJeiPublication.isRecipeScreen(event.getNewScreen())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void progress(RenderGuiEvent.Post event) {
        if (!CatalogPatchSupport.jeiPublicationEnabled() || !CatalogJeiPublication.blocked()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        CatalogJeiProgressOverlay.render(event.getGuiGraphics(), minecraft.font,
                CatalogJeiPublication.progressComponent());
    }

    public static void tick() {
        tick++;
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft.level;
        if (level == null || minecraft.getConnection() == null) return;
        boolean changed = GATE.observe(level.getRecipeManager(),
                minecraft.getConnection(), tick);
        // The level's recipe manager was replaced, so the build for the old level is cancelled
        // before observed is overwritten.
        if (observed != null && observed.getRecipeManager() != level.getRecipeManager()) {
            BudgetedRecipeCatalog.cancel(observed);
        }
        observed = level;
        if (changed) invalidate(level, "recipe-manager-or-connection");

        // Without JEI loaded, nothing needs to wait for its runtime.
        boolean jeiSettled = !ModList.get().isLoaded("jei") || jeiReady;
        if (!GATE.ready(level.getRecipeManager(),
                minecraft.getConnection(), tick, jeiSettled)) {
            String waiting = GATE.waitingFor(tick, jeiSettled);
            // The wait reason is logged only when it changes, while lastWait is still updated on
            // every waiting tick.
            if (!waiting.equals(lastWait)) {
                LogUtils.getLogger().info(
                        "Stretcher catalog waiting: reason={}, revision={}",
                        waiting, GATE.revision());
            }
            lastWait = waiting;
            return;
        }
        lastWait = "";
        // Requests at most one build per gate revision.
        if (requestedRevision != GATE.revision()) {
            BudgetedRecipeCatalog.request(level);
            requestedRevision = GATE.revision();
            LogUtils.getLogger().info(
                    "Stretcher catalog sync settled: revision={}, thread={}",
                    requestedRevision, Thread.currentThread().getName());
        }
        // A catalog that is not ready, with no pending build and no failure, is requested again
        // and its notification cleared. A non-empty failure stops these retries.
        if (!AlloyFurnaceRecipeCatalog.isReady(level) &&
                !BudgetedRecipeCatalog.pending(level) &&
                BudgetedRecipeCatalog.failure(level).isEmpty()) {
            BudgetedRecipeCatalog.request(level);
            refreshedRevision = -1L;
        }
        String failure = BudgetedRecipeCatalog.failure(level);
        // Each distinct failure is logged once. An empty value resets lastFailure, so a recurring
        // failure logs again.
        if (!failure.equals(lastFailure)) {
            lastFailure = failure;
            if (!failure.isEmpty()) LogUtils.getLogger().error(
                    "Stretcher catalog stopped after bounded retries: revision={}, failure={}",
                    requestedRevision, failure);
        }
        // Skips when the callback already ran for this revision with this same entries object.
        if (!AlloyFurnaceRecipeCatalog.isReady(level) ||
                (refreshedRevision == requestedRevision &&
                        notifiedEntries == AlloyFurnaceRecipeCatalog.entries(level))) return;
        if (CatalogPatchSupport.jeiPublicationEnabled()) {
            CatalogJeiPublication.request();
            // Returns until publication is ready; tick retries on its next call.
            if (!CatalogJeiPublication.ready()) return;
        }
        // Set before invoking. If the callback throws, notifiedEntries stays stale, so the check
        // above fails and the next tick tries again.
        refreshedRevision = requestedRevision;
        long start = System.nanoTime();
        invokeReadyCallback();
        notifiedEntries = AlloyFurnaceRecipeCatalog.entries(level);
        LogUtils.getLogger().info(
                "Stretcher catalog ready callback: revision={}, elapsed_ms={}, thread={}",
                refreshedRevision, (System.nanoTime() - start) / 1_000_000.0,
                Thread.currentThread().getName());
    }

    // The base mod's callback is private, so it is reached reflectively.
    private static void invokeReadyCallback() {
        String name = "com.lanvera.useless.init.ClientSetup";
        try {
            // Looks up the declared method by class name and method name each time, so a renamed
            // class or method surfaces as ReflectiveOperationException.
            Method method = Class.forName(name).getDeclaredMethod("onRecipeCatalogReady");
            method.setAccessible(true);
            method.invoke(null);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            // Runtime exceptions from the callback are rethrown unwrapped; checked causes are
            // wrapped.
            if (cause instanceof RuntimeException runtime) throw runtime;
            throw new IllegalStateException("Base catalog ready callback failed", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Verified base catalog callback ABI changed", exception);
        }
    }
}
