/*
 * Publishes the alloy-furnace recipe catalog into JEI on the client thread, spreading the work
 * over frames. Public entry points called from another thread re-post themselves through
 * Minecraft.execute, so the static state is changed only on the client thread. request() compares
 * the JEI runtime, the level's recipe manager and the catalog entry list with what it last used,
 * and on any change builds a new OwnerRecipePublication whose sink forwards add, hide and unhide
 * batches to JEI after checking that nothing moved. frame() first copies the native ledger keys
 * into the visible set, then advances the task within a time and step budget. Failures are
 * recorded per runtime, and a runtime with a recorded failure keeps publication stopped.
 */
package com.lanvera.useless.stretcher.client;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.compat.jei.AdvancedAlloyFurnaceRecipeCategory;
import com.lanvera.useless.compat.jei.JEIPlugin;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeIdentity;
import com.lanvera.useless.stretcher.content.catalog.OwnerRecipePublication;
import com.lanvera.useless.stretcher.content.catalog.PublicationCallBudget;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeManager;

import org.slf4j.Logger;

/**
 * All mutable state is static; only the volatile fields are read through the accessors without
 * first moving to the client thread.
 */
public final class CatalogJeiPublication {
    /**
     * One frame's budget covers request(), ledger seeding and task advance together; for example,
     * if seeding uses 3,000 steps and 1.5 ms after request took 0.5 ms, advance receives 2 ms and
     * 5,192 steps.
     */
    private static final long FRAME_NANOS = 4_000_000;
    private static final int FRAME_STEPS = 8_192;
    /**
     * Passed to advance as its batch argument on every frame.
     */
    private static final int BATCH_LIMIT = 16;

    /**
     * Matched by name against a screen's class and each of its superclasses in isRecipeScreen.
     */
    private static final String RECIPE_SCREEN = "mezz.jei.gui.recipes.RecipesGui";

    /**
     * The same set is handed to every task for a runtime and is not cleared by invalidate, only by
     * reset and observeRuntime, before frame refills it from the ledger keys.
     */
    private static final Set<AlloyFurnaceRecipeIdentity> VISIBLE = new HashSet<>();
    /**
     * Coalesces request() calls made off the client thread so at most one is queued at a time.
     */
    private static final AtomicBoolean REQUEST_QUEUED = new AtomicBoolean();

    /**
     * Holds the runtime weakly so the failure list does not keep an old runtime alive;
     * runtimeFailure drops entries once their runtime is collected.
     */
    private record RuntimeFailure(WeakReference<IJeiRuntime> runtime, String message) {
    }

    /**
     * Resolved and checked once by nativeLedger, then reused.
     */
    private static Field registeredField;
    private static IJeiRuntime runtime;
    private static IRecipeManager recipeManager;
    /**
     * Ledger map read reflectively from JEIPlugin when a runtime is observed; passed to each task
     * and used to seed VISIBLE.
     */
    private static Map<AlloyFurnaceRecipeIdentity, AlloyFurnaceRecipeCatalog.Entry> known;
    /**
     * Non-null while ledger keys are still being copied into VISIBLE; frame does not advance the
     * task until this becomes null.
     */
    private static Iterator<AlloyFurnaceRecipeIdentity> seedVisible;
    /**
     * Compared by identity with the level's current manager and entry list; when both match and a
     * task exists, request() does nothing.
     */
    private static Object requestedManager;
    private static List<AlloyFurnaceRecipeCatalog.Entry> requestedEntries;
    private static OwnerRecipePublication<AlloyFurnaceRecipeIdentity, AlloyFurnaceRecipeCatalog.Entry> task;
    private static PublicationCallBudget callBudget = new PublicationCallBudget();
    /**
     * Runtime that the current task writes to; stop cancels the task for a failing runtime that is
     * no longer JEI's only if it matches this.
     */
    private static CatalogJeiPublicationTiming taskTiming;
    private static IJeiRuntime taskRuntime;
    /**
     * Re-entry guard: a nested frame() call made while a frame is running returns at once.
     */
    private static boolean frameInProgress;
    /**
     * Bumped by every cancelTask; the sink captures it, so callbacks from a cancelled task throw
     * StaleRevision.
     */
    private static long epoch;
    /**
     * Bumped on reset and on each new runtime; checked after every JEI call so a call that
     * straddles a runtime change is treated as a failure.
     */
    private static long registrationEpoch;
    private static long maximumFrameNanos;
    private static long publicationStarted;
    /**
     * Makes the completion log lines appear once per task.
     */
    private static boolean completionLogged;
    /**
     * True while the current JEI runtime has a recorded failure; request then keeps blocking and
     * frame advances nothing.
     */
    private static boolean unsafeFailure;
    private static WeakReference<IJeiRuntime> failedRuntime = new WeakReference<>(null);
    private static List<RuntimeFailure> runtimeFailures = new ArrayList<>();
    private static String failure = "";

    /**
     * Read from other threads through blocked(), ready() and progress().
     */
    private static volatile boolean blocking;
    private static volatile boolean complete;
    private static volatile String progress = "JEI waiting: runtime";

    private static volatile Component progressText = Component.translatable(
            "gui.useless_stretcher.jei_publication.waiting_runtime");

    private CatalogJeiPublication() {
    }

    /**
     * Drops every per-runtime state while keeping the recorded failures, so a runtime that failed
     * earlier stays stopped if it is observed again.
     */
    public static void reset() {
        Minecraft mc = Minecraft.getInstance();
        if (!mc.isSameThread()) {
            mc.execute(CatalogJeiPublication::reset);
            return;
        }

        // An in-flight sink call sees this after its JEI call returns and throws
        // RuntimeChangedAfterCall.
        registrationEpoch++;
        cancelTask();
        blocking = true;
        complete = false;
        // The screen is closed before runtime is cleared because closeRecipeScreen asks the
        // runtime's recipe GUI for the parent screen.
        try {
            closeRecipeScreen(mc);
        } catch (RuntimeException exception) {
            // A failure while closing is recorded against the runtime being dropped.
            stop(runtime, exception);
        }
        runtime = null;
        recipeManager = null;
        known = null;
        seedVisible = null;
        requestedEntries = null;
        requestedManager = null;
        VISIBLE.clear();
        maximumFrameNanos = 0;
        completionLogged = false;

        // With no JEI runtime there is nothing to wait for, so the UI is not blocked.
        blocking = JEIPlugin.getRuntime() != null;
        progress = unsafeFailure ? "JEI stopped: " + failure : "JEI waiting: runtime";
        progressText = Component.translatable(unsafeFailure
                ? "gui.useless_stretcher.jei_publication.stopped"
                : "gui.useless_stretcher.jei_publication.waiting_runtime");
    }

    /**
     * The runtime itself is picked up inside request().
     */
    public static void runtimeAvailable() {
        request();
    }

    /**
     * Forces the next request() to build a fresh task while keeping the runtime, ledger, VISIBLE
     * and any seeding iterator.
     */
    public static void invalidate() {
        Minecraft mc = Minecraft.getInstance();
        if (!mc.isSameThread()) {
            mc.execute(CatalogJeiPublication::invalidate);
            return;
        }
        cancelTask();
        requestedEntries = null;
        requestedManager = null;
        complete = false;
        // Blocks only when a runtime is held; without one, request() decides later.
        blocking = runtime != null;
        progress = unsafeFailure ? "JEI stopped: " + failure : "JEI pending: waiting for catalog";
        progressText = Component.translatable(unsafeFailure
                ? "gui.useless_stretcher.jei_publication.stopped"
                : "gui.useless_stretcher.jei_publication.waiting_catalog");
        try {
            closeRecipeScreen(mc);
        } catch (RuntimeException exception) {
            stop(runtime, exception);
        }
    }

    /**
     * Cheap when nothing changed, which matters because frame() calls it every frame.
     */
    public static void request() {
        Minecraft mc = Minecraft.getInstance();
        if (!mc.isSameThread()) {
            if (REQUEST_QUEUED.compareAndSet(false, true)) {
                mc.execute(() -> {
                    // The flag is cleared before running, so a request arriving during this run
                    // queues another one.
                    REQUEST_QUEUED.set(false);
                    request();
                });
            }
            return;
        }

        IJeiRuntime requestedRuntime = null;
        try {
            requestedRuntime = JEIPlugin.getRuntime();
            if (requestedRuntime == null) {
                // JEI dropped its runtime: forget everything tied to the old one.
                if (runtime != null) {
                    reset();
                }
                return;
            }
            // Runtime identity changed: rebuild ledger state for the new runtime before anything
            // else.
            if (runtime != requestedRuntime) {
                observeRuntime(requestedRuntime);
            }
            // Runs on every call so a failure recorded for this runtime since the last call takes
            // effect here.
            selectRuntimeFailure(requestedRuntime);
            if (unsafeFailure) {
                blocking = true;
                complete = false;
                return;
            }

            // Without a level or a ready catalog, any running task is dropped and its requested
            // pair cleared, so the next ready catalog starts a new task.
            if (mc.level == null || !AlloyFurnaceRecipeCatalog.isReady(mc.level)) {
                if (task != null) {
                    cancelTask();
                    requestedManager = null;
                    requestedEntries = null;
                }
                blocking = true;
                complete = false;
                progress = "JEI pending: waiting for catalog";
                progressText = Component.translatable(
                        "gui.useless_stretcher.jei_publication.waiting_catalog");
                closeRecipeScreen(mc);
                return;
            }

            RecipeManager manager = mc.level.getRecipeManager();
            List<AlloyFurnaceRecipeCatalog.Entry> entries = AlloyFurnaceRecipeCatalog.entries(mc.level);
            // Identity, not equality: a new list object with the same recipes still restarts
            // publication. A finished task stays non-null, so a completed publication is not
            // redone.
            if (manager == requestedManager
                    && entries == requestedEntries
                    && task != null) {
                return;
            }

            // cancelTask bumps epoch before it is captured below, so the new sink sees only its
            // own revision.
            cancelTask();
            requestedManager = manager;
            requestedEntries = entries;
            publicationStarted = System.nanoTime();
            complete = false;
            blocking = true;
            completionLogged = false;
            closeRecipeScreen(mc);
            // Values captured when the task is built; check() compares them with the live state on
            // each callback.
            final long revision = epoch;
            final long registration = registrationEpoch;
            final IJeiRuntime targetRuntime = runtime;
            final IRecipeManager targetManager = recipeManager;
            CatalogJeiPublicationTiming timing = new CatalogJeiPublicationTiming();
            taskTiming = timing;
            task = new OwnerRecipePublication<>(
                    entries,
                    known,
                    VISIBLE,
                    AlloyFurnaceRecipeCatalog.Entry::identity,
                    new OwnerRecipePublication.Sink<>() {
                        // Throws StaleRevision when the task was cancelled, the runtime was
                        // swapped, or the level, recipe manager, catalog readiness or entry list
                        // changed.
                        private void check() {
                            if (epoch != revision
                                    || runtime != targetRuntime
                                    || JEIPlugin.getRuntime() != targetRuntime
                                    || mc.level == null
                                    || mc.level.getRecipeManager() != manager
                                    || !AlloyFurnaceRecipeCatalog.isReady(mc.level)
                                    || AlloyFurnaceRecipeCatalog.entries(mc.level) != entries) {
                                throw new StaleRevision();
                            }
                        }

                        // Runs one JEI call between a check before and a runtime check after; the
                        // finally blocks record the time of each check even when it throws.
                        private void submit(
                                String label,
                                List<AlloyFurnaceRecipeCatalog.Entry> values,
                                Runnable call
                        ) {
                            long before = System.nanoTime();
                            try {
                                check();
                            } finally {
                                timing.guard(
                                        label + ":before",
                                        System.nanoTime() - before);
                            }
                            // Closing the timing call in try-with-resources records it even if the
                            // JEI call throws.
                            try (CatalogJeiPublicationTiming.Call ignored =
                                         timing.begin(label, values)) {
                                call.run();
                            }
                            long started = System.nanoTime();
                            try {
                                // Only the runtime and registration are compared after the call; a
                                // catalog change is caught by the next call's check().
                                if (JEIPlugin.getRuntime() != targetRuntime
                                        || registrationEpoch != registration) {
                                    // The batch is not replayed through a different runtime.
                                    throw new RuntimeChangedAfterCall();
                                }
                            } finally {
                                timing.guard(
                                        label + ":after",
                                        System.nanoTime() - started);
                            }
                        }

                        // The three sink methods differ only in their label and the JEI recipe
                        // manager method they call on the category type.
                        @Override
                        public void add(List<AlloyFurnaceRecipeCatalog.Entry> values) {
                            submit("ADD", values, () -> targetManager.addRecipes(
                                    AdvancedAlloyFurnaceRecipeCategory.TYPE,
                                    values));
                        }

                        @Override
                        public void hide(List<AlloyFurnaceRecipeCatalog.Entry> values) {
                            submit("HIDE", values, () -> targetManager.hideRecipes(
                                    AdvancedAlloyFurnaceRecipeCategory.TYPE,
                                    values));
                        }

                        @Override
                        public void unhide(List<AlloyFurnaceRecipeCatalog.Entry> values) {
                            submit("UNHIDE", values, () -> targetManager.unhideRecipes(
                                    AdvancedAlloyFurnaceRecipeCategory.TYPE,
                                    values));
                        }

                        // A last check before marking completion; if it throws, blocking and
                        // complete keep their earlier values.
                        @Override
                        public void publish() {
                            check();
                            complete = true;
                            blocking = false;
                        }
                    }
            );
            // Set after construction so stop and frame can tell which runtime this task targets.
            taskRuntime = targetRuntime;
            updateProgress();
        } catch (RuntimeException exception) {
            // Attributes the failure to the runtime this call looked up when there is one,
            // otherwise to the held runtime.
            stop(requestedRuntime != null ? requestedRuntime : runtime, exception);
        }
    }

    public static void frame() {
        Minecraft mc = Minecraft.getInstance();
        if (!mc.isSameThread()) {
            mc.execute(CatalogJeiPublication::frame);
            return;
        }
        if (frameInProgress) {
            return;
        }
        frameInProgress = true;
        // Taken before request() so its time counts against the frame budget.
        long start = System.nanoTime();

        try {
            request();
            if (runtime == null || unsafeFailure || task == null || task.terminal()) {
                return;
            }

            int steps = 0;
            // Copies ledger keys into VISIBLE within the budget, possibly over many frames; for
            // example, 20,000 keys at 8,192 steps per frame need at least three frames.
            while (seedVisible != null
                    && steps < FRAME_STEPS
                    && System.nanoTime() - start < FRAME_NANOS) {
                // Exhaustion is found only on the next pass, so a frame that stops on the step cap
                // right after the last key ends seeding on the following frame.
                if (!seedVisible.hasNext()) {
                    seedVisible = null;
                    break;
                }
                VISIBLE.add(seedVisible.next());
                steps++;
            }
            if (seedVisible == null) {
                long remaining = FRAME_NANOS - (System.nanoTime() - start);
                // advance calls into JEI, during which the static task and taskRuntime may be
                // replaced; the locals keep the pair that actually ran.
                OwnerRecipePublication<AlloyFurnaceRecipeIdentity, AlloyFurnaceRecipeCatalog.Entry>
                        active = task;
                IJeiRuntime activeRuntime = taskRuntime;
                active.advance(remaining, FRAME_STEPS - steps, BATCH_LIMIT, callBudget);
                RuntimeException failure = active.failure();
                if (failure != null) {
                    // A stale task invalidates only if it is still current; a replacement task is
                    // left alone.
                    if (failure instanceof StaleRevision) {
                        if (active == task) {
                            invalidate();
                        }
                        return;
                    }
                    // Any other failure stops publication for the runtime the failed task
                    // targeted.
                    stop(activeRuntime, failure, active);
                    return;
                }
                // The task was replaced during advance, so the checks below would inspect a task
                // that has not run.
                if (active != task) {
                    return;
                }
            }
            // Also reached while seeding continues, catching a failure already held by the task.
            if (task.failure() instanceof StaleRevision) {
                invalidate();
                return;
            }
            if (task.failure() != null) {
                stop(runtime, task.failure());
                return;
            }
            if (task.ready() && !completionLogged) {
                completionLogged = true;
                Logger logger = LogUtils.getLogger();
                logger.info(
                        "Stretcher JEI publication complete: epoch={}, planned={}, "
                                + "submitted={}, hidden={}, unhidden={}, calls={}, max_call_ms={}, "
                                + "max_slice_ms={}, wall_ms={}, max_frame_ms={}, thread={}",
                        epoch,
                        task.planned(),
                        task.added(),
                        task.hidden(),
                        task.unhidden(),
                        task.calls(),
                        task.maximumCallNanos() / 1_000_000D,
                        task.maximumSliceNanos() / 1_000_000D,
                        (System.nanoTime() - publicationStarted) / 1_000_000D,
                        Math.max(maximumFrameNanos, System.nanoTime() - start) / 1_000_000D,
                        Thread.currentThread().getName()
                );
                // The timing summary is logged between the two lines and follows the same
                // once-per-task rule.
                taskTiming.logSummary(epoch);
                logger.info(
                        "Stretcher JEI publication budget: epoch={}, active_ms={}, slowest_phase={}, "
                                + "slowest_batch={}, add={}, hide={}, unhide={}",
                        epoch,
                        task.activeNanos() / 1_000_000D,
                        task.maximumCallPhase(),
                        task.maximumCallSize(),
                        callBudget.snapshot(OwnerRecipePublication.Phase.ADD),
                        callBudget.snapshot(OwnerRecipePublication.Phase.HIDE),
                        callBudget.snapshot(OwnerRecipePublication.Phase.UNHIDE)
                );
            }
        } catch (RuntimeException exception) {
            // Any unexpected exception is recorded against the held runtime.
            stop(runtime, exception);
        } finally {
            // Runs after early returns too, so the guard is always released and the progress text
            // refreshed.
            frameInProgress = false;
            maximumFrameNanos = Math.max(maximumFrameNanos, System.nanoTime() - start);
            updateProgress();
        }
    }

    public static boolean blocked() {
        return blocking;
    }

    public static boolean ready() {
        return complete;
    }

    public static String progress() {
        return progress;
    }

    /**
     * A copy is returned so callers cannot change the shared component.
     */
    public static Component progressComponent() {
        return progressText.copy();
    }

    /**
     * TYPE is the receiver, so a null argument gives false.
     */
    public static boolean isTargetRecipeType(Object recipeType) {
        return AdvancedAlloyFurnaceRecipeCategory.TYPE.equals(recipeType);
    }

    /**
     * Subclasses of the JEI recipe screen match because the whole superclass chain is walked.
     */
    public static boolean isRecipeScreen(Object screen) {
        if (screen == null) {
            return false;
        }
        for (Class<?> current = screen.getClass(); current != null; current = current.getSuperclass()) {
            if (current.getName().equals(RECIPE_SCREEN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the old task before switching runtime, then reads the new runtime's ledger and
     * restarts seeding, budgets and failure status.
     */
    private static void observeRuntime(IJeiRuntime next) {
        registrationEpoch++;
        cancelTask();
        runtime = next;
        recipeManager = next.getRecipeManager();
        known = nativeLedger();
        VISIBLE.clear();
        seedVisible = known.keySet().iterator();
        requestedManager = null;
        requestedEntries = null;
        complete = false;
        blocking = true;
        maximumFrameNanos = 0;
        completionLogged = false;
        callBudget = new PublicationCallBudget();
        selectRuntimeFailure(next);
        // Called after runtime is set, so the parent screen comes from the new runtime's recipe
        // GUI.
        closeRecipeScreen(Minecraft.getInstance());
    }

    @SuppressWarnings("unchecked")
    private static Map<AlloyFurnaceRecipeIdentity, AlloyFurnaceRecipeCatalog.Entry> nativeLedger() {
        try {
            if (registeredField == null) {
                Field field = JEIPlugin.class.getDeclaredField("registeredAlloyFurnaceRecipes");
                if (!Modifier.isStatic(field.getModifiers())
                        || !Map.class.isAssignableFrom(field.getType())) {
                    throw new IllegalStateException("Verified native JEI ledger ABI changed");
                }
                field.setAccessible(true);
                registeredField = field;
            }
            Object value = registeredField.get(null);
            if (!(value instanceof Map<?, ?>)) {
                throw new IllegalStateException("Native JEI ledger is unavailable");
            }
            return (Map<AlloyFurnaceRecipeIdentity, AlloyFurnaceRecipeCatalog.Entry>) value;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Verified native JEI ledger ABI changed", exception);
        }
    }

    /**
     * epoch is bumped even without a task, so any captured revision goes stale.
     */
    private static void cancelTask() {
        epoch++;
        if (task != null) {
            task.cancel();
        }
        task = null;
        taskRuntime = null;
    }

    /**
     * Closes an open JEI recipe screen and returns to its parent, or to no screen when the parent
     * is missing, is the same screen, or is another recipe screen.
     */
    private static void closeRecipeScreen(Minecraft mc) {
        Screen current = mc.screen;
        if (!isRecipeScreen(current)) {
            return;
        }
        Screen parent = runtime == null
                ? null
                : runtime.getRecipesGui().getParentScreen().orElse(null);
        if (parent == current || isRecipeScreen(parent)) {
            parent = null;
        }
        current.onClose();
        // onClose may already have switched screens; setScreen runs only if it did not.
        if (mc.screen == current) {
            mc.setScreen(parent);
        }
    }

    /**
     * Attributes the failure to whatever task is current.
     */
    private static void stop(IJeiRuntime failedRuntime, RuntimeException exception) {
        stop(failedRuntime, exception, task);
    }

    /**
     * Records the first failure per runtime. If the failing runtime is JEI's current one, or null,
     * publication enters the stopped state. Otherwise only a task aimed at that runtime is
     * cancelled.
     */
    private static void stop(
            IJeiRuntime failedRuntime,
            RuntimeException exception,
            OwnerRecipePublication<AlloyFurnaceRecipeIdentity, AlloyFurnaceRecipeCatalog.Entry> failedTask
    ) {
        String message = runtimeFailure(failedRuntime);
        // A runtime that already failed keeps its first message; for example, a second exception
        // on the same runtime reuses the earlier text and is not logged.
        boolean fresh = message == null;
        if (fresh) {
            message = exception.toString();
            if (failedRuntime != null) {
                runtimeFailures.add(new RuntimeFailure(
                        new WeakReference<>(failedRuntime),
                        message
                ));
            }
        }
        // A null runtime counts as current, so setup failures before any runtime also stop
        // publication.
        if (failedRuntime == null || JEIPlugin.getRuntime() == failedRuntime) {
            unsafeFailure = true;
            CatalogJeiPublication.failedRuntime = new WeakReference<>(failedRuntime);
            failure = message;
            blocking = true;
            complete = false;
            progress = "JEI stopped: " + failure;
            progressText = Component.translatable("gui.useless_stretcher.jei_publication.stopped");
            cancelTask();
        } else if (taskRuntime == failedRuntime) {
            cancelTask();
        }
        // A failure already recorded for this runtime is not logged again.
        if (!fresh) {
            return;
        }
        LogUtils.getLogger().error(
                "Stretcher JEI publication stopped without replay: epoch={}, "
                        + "target_runtime={}, phase={}, submitted={}, thread={}",
                epoch,
                failedRuntime == null ? "none" : Integer.toHexString(
                        System.identityHashCode(failedRuntime)),
                failedTask == null ? "setup" : failedTask.phase(),
                failedTask == null ? 0 : failedTask.added(),
                Thread.currentThread().getName(),
                exception
        );
    }

    /**
     * Scans the list, pruning collected runtimes as it goes. stop adds an entry only when none
     * exists, so each live runtime has at most one.
     */
    private static String runtimeFailure(IJeiRuntime target) {
        String message = null;
        // Failures are kept per runtime; entries whose runtime was collected are dropped.
        for (var failure = runtimeFailures.iterator(); failure.hasNext();) {
            var retained = failure.next();
            IJeiRuntime recorded = retained.runtime().get();
            if (recorded == null) {
                failure.remove();
            } else if (recorded == target) {
                message = retained.message();
            }
        }
        return message;
    }

    /**
     * Keeps unsafeFailure, failure and failedRuntime in step with the recorded failures for the
     * given runtime.
     */
    private static void selectRuntimeFailure(IJeiRuntime target) {
        String message = runtimeFailure(target);
        unsafeFailure = message != null;
        if (unsafeFailure) {
            // A new weak reference is made only when the target differs from the one held.
            if (failedRuntime.get() != target) failedRuntime = new WeakReference<>(target);
            failure = message;
        } else {
            failedRuntime.clear();
            failure = "";
        }
    }

    /**
     * With no runtime or task, the previous text stays; a stopped state always overrides.
     */
    private static void updateProgress() {
        if (unsafeFailure) {
            progress = "JEI stopped: " + failure;
            progressText = Component.translatable("gui.useless_stretcher.jei_publication.stopped");
            return;
        }
        if (runtime == null || task == null) {
            return;
        }
        progress = "JEI "
                + (complete ? "ready" : "pending")
                + ": "
                + (seedVisible != null ? "LEDGER" : task.phase())
                + ", planned="
                + task.planned()
                + "/"
                + task.total()
                + ", submitted="
                + task.added()
                + ", hidden="
                + task.hidden()
                + ", unhidden="
                + task.unhidden()
                + ", max_frame_ms="
                + maximumFrameNanos / 1_000_000D;
        // While the ledger is still being seeded, the translated text shows the preparing message
        // instead of the task phase.
        progressText = seedVisible != null
                ? Component.translatable("gui.useless_stretcher.jei_publication.preparing")
                : progressMessage(
                complete ? OwnerRecipePublication.Phase.DONE : task.phase(),
                task.planned(),
                task.total(),
                task.added(),
                task.hidden(),
                task.unhidden());
    }

    /**
     * Translated status line for the given publication phase.
     */
    static Component progressMessage(
            OwnerRecipePublication.Phase phase,
            int planned,
            int total,
            int added,
            int hidden,
            int unhidden
    ) {
        // Maps each phase to a translation key and its counts; for example, PLAN with 120 of 400
        // planned gives the organizing key with 120 and 400.
        if (phase == OwnerRecipePublication.Phase.PLAN) {
            return Component.translatable(
                    "gui.useless_stretcher.jei_publication.organizing", planned, total);
        }
        if (phase == OwnerRecipePublication.Phase.HIDE) {
            return Component.translatable(
                    "gui.useless_stretcher.jei_publication.updating", hidden);
        }
        if (phase == OwnerRecipePublication.Phase.ADD) {
            return Component.translatable(
                    "gui.useless_stretcher.jei_publication.adding", added);
        }
        if (phase == OwnerRecipePublication.Phase.UNHIDE) {
            return Component.translatable(
                    "gui.useless_stretcher.jei_publication.restoring", unhidden);
        }
        if (phase == OwnerRecipePublication.Phase.COMMIT) {
            return Component.translatable("gui.useless_stretcher.jei_publication.finishing");
        }
        if (phase == OwnerRecipePublication.Phase.DONE) {
            return Component.translatable("gui.useless_stretcher.jei_publication.ready");
        }
        // A cancelled task reads as waiting for the catalog, matching what invalidate() sets.
        if (phase == OwnerRecipePublication.Phase.CANCELLED) {
            return Component.translatable("gui.useless_stretcher.jei_publication.waiting_catalog");
        }
        // Any phase not listed above shows the stopped message.
        return Component.translatable("gui.useless_stretcher.jei_publication.stopped");
    }

    /**
     * frame() tests for this type to treat a changed catalog or runtime as a reason to rebuild
     * through invalidate(), not to stop.
     */
    private static final class StaleRevision extends IllegalStateException {
        StaleRevision() {
            super("JEI publication revision changed before callback");
        }
    }

    /**
     * Not a StaleRevision, so frame() sends it down the stop path, recording a failure for the
     * task's runtime.
     */
    private static final class RuntimeChangedAfterCall extends IllegalStateException {
        RuntimeChangedAfterCall() {
            super("JEI runtime or registration changed after callback; old runtime cannot be replayed");
        }
    }
}
