/*
 * Builds a deduplicated, sorted and indexed catalog of alloy-furnace recipes for one recipe
 * manager. The work is split into small steps so that it can run a bounded amount per tick on the
 * thread that owns the level. Callers queue a build with request or snapshotOrSchedule, and
 * requests made off the owner thread are forwarded to the owner's executor. Each tick call
 * advances the Build state machine: it collects core, adapter, converted and AE2LT recipes,
 * fingerprints them, sorts them on another thread, builds three indexes, freezes them and
 * publishes a snapshot tagged with the manager's generation. Static maps guarded by the BUILDS
 * monitor hold the live builds, the forwarded requests and the export tokens.
 */
package com.lanvera.useless.stretcher.content.catalog;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.api.recipe.IRecipeAdapter;
import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeIdentity;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeManager;
import com.lanvera.useless.content.recipe.RecipeConversionUtils;
import com.lanvera.useless.content.recipe.adapters.RecipeAdapterCompatRegistry;
import com.lanvera.useless.content.recipe.adapters.ae.ae2cs.CrystalGrowthRecipeAdapter;
import com.lanvera.useless.content.recipe.adapters.ae.ae2lt.AELightningTechCompatLoader;
import com.lanvera.useless.content.recipe.adapters.mysticalagriculture.SeedEssenceRecipeAdapter;
import com.lanvera.useless.init.ModRecipeTypes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Cooperative recipe-catalog builder.
 *
 * <p>All phases run only on the owner thread. Each tick advances the build
 * within a time and step budget; long phases return control to the owner and
 * continue on the next tick. Suspended state belongs to one
 * {@code RecipeManager}'s mutable {@link Build}; a different manager gets
 * a separate build instead of adopting another build's progress.</p>
 */
public final class BudgetedRecipeCatalog {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Default per-tick time budget of 8 ms. The budget is checked only before each step, so a
     * single slow step can run past it.
     */
    private static final long DEFAULT_BUDGET_NANOS = 8_000_000L;
    /**
     * Default cap on steps per tick. Whichever of this limit or the time budget is hit first ends
     * the tick.
     */
    private static final int DEFAULT_STEPS = 32_768;
    /**
     * Limit on total attempts, counting the first build. The first build starts at attempt 1 and
     * each retry adds one, so there are at most two retries.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Wait of 5 seconds after a failure before tick replaces the failed build with a retry.
     */
    private static final long RETRY_DELAY_NANOS = 5_000_000_000L;
    /**
     * Keyed by the manager object's identity rather than equals, so each manager instance gets its
     * own build. This map's monitor also guards DISPATCHED, EVIDENCE_TOKENS and cancellationEpoch.
     */
    private static final Map<Object, Build> BUILDS = new IdentityHashMap<>();
    /**
     * Requests forwarded to the owner thread that have not run yet. While an entry is here,
     * pending reports true and repeat requests for the same generation and epoch are dropped.
     */
    private static final Map<Object, PendingRequest> DISPATCHED = new IdentityHashMap<>();
    /**
     * Export flag of the most recently published build for each manager. It is set to false when a
     * newer publish, cancel or cancelAll replaces it, and exportAsync reads it through a supplier.
     */
    private static final Map<Object, AtomicBoolean> EVIDENCE_TOKENS = new IdentityHashMap<>();
    /**
     * Incremented by cancelAll, so that forwarded tasks queued before the cancellation see a
     * different epoch and do nothing.
     */
    private static long cancellationEpoch;

    private BudgetedRecipeCatalog() {
    }

    /**
     * Starts a build for the level's manager unless a ready catalog or a live build for the
     * current generation already exists. Off-thread callers are forwarded to the owner.
     */
    public static void request(Level level) {
        if (level == null) return;
        if (!isOwner(level)) {
            dispatchRequest(level);
            return;
        }
        RecipeManager manager = level.getRecipeManager();
        // A published snapshot for this manager is already available, so no build is needed.
        if (NativeCatalogAccess.ready(manager) != null) return;
        long generation = NativeCatalogAccess.generation(manager);
        synchronized (BUILDS) {
            Build existing = BUILDS.get(manager);
            // A live build for the same generation is already in progress, so it keeps its
            // progress.
            if (existing != null && !existing.cancelled && existing.generation == generation) return;
            // A cancelled build or one for an older generation is cancelled and replaced by a
            // fresh build.
            if (existing != null) existing.cancel();
            BUILDS.put(manager, new Build(level, manager, generation));
        }
    }

    /** Never performs the complete catalog build on the caller thread. */
    public static Object snapshotOrSchedule(Level level) {
        return NativeAdapterGuards.guardLazy(
                "alloy-furnace recipe catalog build",
                () -> snapshotOrScheduleUnchecked(level),
                () -> NativeCatalogAccess.empty(level == null
                        ? 0L
                        : NativeCatalogAccess.generation(level.getRecipeManager())));
    }

    /**
     * Returns the published snapshot if one exists. Otherwise it queues a build and returns that
     * build's empty snapshot.
     */
    private static Object snapshotOrScheduleUnchecked(Level level) {
        if (level == null) return NativeCatalogAccess.empty(0L);
        Object ready = NativeCatalogAccess.ready(level.getRecipeManager());
        if (ready != null) return ready;
        // When called off the owner thread, this only forwards the request, so no Build may exist
        // yet and the next branch builds a new empty snapshot.
        request(level);
        Build build;
        synchronized (BUILDS) {
            build = BUILDS.get(level.getRecipeManager());
        }
        return build == null
                ? NativeCatalogAccess.empty(NativeCatalogAccess.generation(level.getRecipeManager()))
                : build.emptySnapshot;
    }

    public static void tick(Level level) {
        tick(level, DEFAULT_BUDGET_NANOS, DEFAULT_STEPS);
    }

    /**
     * Advances this manager's build by up to maxSteps steps, stopping when budgetNanos has
     * elapsed. A non-positive budget or step count does nothing, and calling it off the owner
     * thread throws.
     */
    public static void tick(Level level, long budgetNanos, int maxSteps) {
        if (level == null || budgetNanos <= 0L || maxSteps <= 0) return;
        requireOwner(level);
        RecipeManager manager = level.getRecipeManager();
        Build build;
        synchronized (BUILDS) {
            build = BUILDS.get(manager);
        }
        if (build == null || build.cancelled) return;
        // A Build records the thread that constructed it, and its fields are updated without
        // locks, so advancing it from any other thread is refused.
        if (build.owner != Thread.currentThread())
            throw new IllegalStateException("Catalog owner thread changed");
        // The manager's generation changed, for example after a reload, so this build's data is
        // out of date and is dropped.
        if (NativeCatalogAccess.generation(manager) != build.generation) {
            cancel(level);
            return;
        }
        // A failed build is replaced only after retryAt has passed and only while attempts remain.
        // For example, attempt 1 fails at time T and a new Build with attempts 2 starts on the
        // first tick after T plus 5 s. A failure at attempts 3 is final.
        if (build.failed) {
            if (build.attempts >= MAX_ATTEMPTS || System.nanoTime() < build.retryAt) return;
            Build retry = new Build(level, manager, build.generation);
            retry.attempts = build.attempts + 1;
            synchronized (BUILDS) {
                // Another caller cancelled or replaced the failed build in the meantime, and that
                // newer state wins.
                if (BUILDS.get(manager) != build) return;
                BUILDS.put(manager, retry);
            }
            build = retry;
        }
        long started = System.nanoTime();
        try {
            // The loop ends at maxSteps, on cancellation, or once the budget is spent. It also
            // returns early when a step reports that no more work is possible this tick.
            for (int steps = 0; steps < maxSteps && !build.cancelled
                    && System.nanoTime() - started < budgetNanos; steps++) {
                Stage phase = build.stage;
                long operationStarted = System.nanoTime();
                boolean more;
                try {
                    Boolean result = NativeAdapterGuards.guard(
                            "alloy-furnace recipe catalog build", build::step, null);
                    // The guard's fallback value is null. Turning null into an exception sends a
                    // skipped step through the failure and retry path below instead of silently
                    // continuing.
                    if (result == null) {
                        throw new IllegalStateException("Native catalog guard skipped a failed step; see the preceding cause log");
                    }
                    more = result;
                } finally {
                    // Time is charged to the stage that was current when the step began, even if
                    // the step moved on to the next stage.
                    long elapsed = System.nanoTime() - operationStarted;
                    build.phaseNanos.merge(phase, elapsed, Long::sum);
                    build.maxOperationNanos = Math.max(build.maxOperationNanos, elapsed);
                }
                // Remove the build only if the map still holds this build, so a newer build for
                // the same manager is never removed by mistake.
                if (build.stage == Stage.DONE) {
                    synchronized (BUILDS) {
                        if (BUILDS.get(manager) == build) BUILDS.remove(manager);
                    }
                    build.maxTickNanos = Math.max(build.maxTickNanos, System.nanoTime() - started);
                    build.logTimings(build.completionResult);
                    return;
                }
                // step returns false only while waiting for the sort or once DONE, and the wait is
                // polled again on the next tick.
                if (!more) return;
            }
        } catch (RuntimeException exception) {
            // Exceptions raised after a cancellation, such as from a cancelled sort future, are
            // not treated as failures.
            if (build.cancelled) return;
            build.failed = true;
            build.failureMessage = exception.toString();
            build.retryAt = System.nanoTime() + RETRY_DELAY_NANOS;
            build.logTimings("failed");
            LOGGER.error("Cooperative catalog failed: generation={}, stage={}, owner={}",
                    build.generation, build.stage, build.owner.getName(), exception);
        } finally {
            // Runs on every exit path, including the DONE return and failures, so the tick count
            // and worst tick time include partial ticks.
            long elapsed = System.nanoTime() - started;
            build.maxTickNanos = Math.max(build.maxTickNanos, elapsed);
            build.ticks++;
        }
    }

    /**
     * Drops the forwarded request, the export token and the build for the level's manager. A null
     * level cancels everything.
     */
    public static void cancel(Level level) {
        if (level == null) {
            cancelAll();
            return;
        }
        RecipeManager manager = level.getRecipeManager();
        synchronized (BUILDS) {
            // Removing the entry makes any forwarded task still queued for this manager find a
            // mismatch and return without starting a build.
            DISPATCHED.remove(manager);
            AtomicBoolean evidence = EVIDENCE_TOKENS.remove(manager);
            if (evidence != null) evidence.set(false);
            Build build = BUILDS.remove(manager);
            if (build != null) build.cancel();
        }
    }

    /**
     * Besides clearing every map, bumping the epoch invalidates forwarded tasks already queued on
     * an owner executor.
     */
    public static void cancelAll() {
        synchronized (BUILDS) {
            cancellationEpoch++;
            DISPATCHED.clear();
            EVIDENCE_TOKENS.values().forEach(value -> value.set(false));
            EVIDENCE_TOKENS.clear();
            for (Build build : BUILDS.values()) build.cancel();
            BUILDS.clear();
        }
    }

    /**
     * True while a forwarded request awaits the owner, or while a live build is running or still
     * has retries left. Completed builds are removed, so they report false.
     */
    public static boolean pending(Level level) {
        if (level == null) return false;
        synchronized (BUILDS) {
            Build build = BUILDS.get(level.getRecipeManager());
            return DISPATCHED.containsKey(level.getRecipeManager())
                    || (build != null && !build.cancelled
                    && (!build.failed || build.attempts < MAX_ATTEMPTS));
        }
    }

    /**
     * Returns the failure message only after the final allowed attempt has failed. While retries
     * remain, or when there is no build, it returns an empty string.
     */
    public static String failure(Level level) {
        if (level == null) return "";
        synchronized (BUILDS) {
            Build build = BUILDS.get(level.getRecipeManager());
            return build != null && build.failed && build.attempts >= MAX_ATTEMPTS
                    ? build.failureMessage : "";
        }
    }

    public record Status(String phase, long generation, int attempts,
                         boolean retrying, String failure) {
    }

    /**
     * Reports the stage, generation, attempt count and failure text. retrying is true when the
     * build failed but attempts remain.
     */
    public static Status status(Level level) {
        if (level == null) return new Status("idle", 0L, 0, false, "");
        synchronized (BUILDS) {
            Build build = BUILDS.get(level.getRecipeManager());
            return build == null
                    ? new Status("idle", 0L, 0, false, "")
                    : new Status(build.stage.name(), build.generation, build.attempts,
                    build.failed && build.attempts < MAX_ATTEMPTS, build.failureMessage);
        }
    }

    /**
     * Stages run in the declared order. Each one processes one item per step and then hands over
     * to the next stage.
     */
    private enum Stage {
        CAPTURE, CORE, ADAPTERS, CONVERTED, AE2LT, AE2LT_OUTPUT,
        FINGERPRINT, SORT_KEYS, SORT_WAIT, ORDERED, INDEX, FREEZE,
        PUBLISH, DONE
    }

    /**
     * Mutable state of one catalog build for one manager and generation. Iterators and cursors let
     * each step resume where the previous one stopped.
     */
    private static final class Build {
        private final Level level;
        private final Object manager;
        private final long generation;
        /**
         * Captured at construction. tick refuses to advance the build from any other thread.
         */
        private final Thread owner = Thread.currentThread();
        private final long started = System.nanoTime();
        /**
         * Returned by snapshotOrSchedule while the build is still running.
         */
        private final Object emptySnapshot;
        /**
         * Read once per build from a system property. It is null when export is disabled.
         */
        private final java.nio.file.Path tupleDirectory = tupleDirectory();
        /**
         * Records tuple detail only when an export directory is configured.
         */
        private final CatalogTupleEvidence.Accumulator tupleEvidence =
                new CatalogTupleEvidence.Accumulator(tupleDirectory != null);
        /**
         * Becomes false on cancel or when a later publish for the same manager replaces this
         * token.
         */
        private final AtomicBoolean evidenceCurrent = new AtomicBoolean(true);
        private final Map<Stage, Long> phaseNanos = new EnumMap<>(Stage.class);
        private final Map<String, Timing> adapterNanos = new LinkedHashMap<>();
        /**
         * Adapters that take part in per-recipe conversion during CONVERTED. The SeedEssence,
         * CrystalGrowth and AE2LT adapters are not added here.
         */
        private final List<Adapter> converting = new ArrayList<>();
        /**
         * Caches, for each recipe class, which converting adapters accept it, so getRecipeClass is
         * called at most once per adapter per class.
         */
        private final Map<Class<?>, List<Adapter>> resolved = new HashMap<>();
        /**
         * Keyed by fingerprint identity and kept in insertion order. The first recipe collected
         * for an identity is kept and later duplicates are ignored.
         */
        private final LinkedHashMap<AlloyFurnaceRecipeIdentity, AlloyFurnaceRecipeCatalog.Entry>
                unique = new LinkedHashMap<>();
        private final Map<ResourceLocation, List<AlloyFurnaceRecipeCatalog.Entry>> byId =
                new LinkedHashMap<>();
        private final Map<String, List<AlloyFurnaceRecipeCatalog.Entry>> bySource =
                new LinkedHashMap<>();
        private final Map<Object, List<AlloyFurnaceRecipeCatalog.Entry>> bySourceAndId =
                new LinkedHashMap<>();
        /**
         * Raw recipes in collection order. The list is released once fingerprinting finishes.
         */
        private List<Collected> collected = new ArrayList<>();
        /**
         * Unique entries in the same order as sortKeys, so the sort's positions can index into it.
         */
        private List<AlloyFurnaceRecipeCatalog.Entry> unsorted = new ArrayList<>();
        private final List<AlloyFurnaceRecipeCatalog.Entry> ordered = new ArrayList<>();

        private Iterator<? extends RecipeHolder<?>> core = Collections.emptyIterator();
        private Iterator<IRecipeAdapter<?>> adapters = Collections.emptyIterator();
        private Iterator<? extends RecipeHolder<?>> generated = Collections.emptyIterator();
        private Iterator<AdvancedAlloyFurnaceRecipe> outputs = Collections.emptyIterator();
        private GeneratedRecipeSlices.Cursor generatedSlice;
        /**
         * Index in collected where the current adapter's generated output starts, or -1.
         * discardGenerated uses it to roll those outputs back.
         */
        private int generatedStart = -1;
        private SlicedRecipeConversions.Cursor conversionSlice;
        /**
         * Collects the sliced conversion's results until the conversion finishes.
         */
        private List<AdvancedAlloyFurnaceRecipe> conversionBuffer;
        /**
         * Every recipe in the manager, walked during CONVERTED.
         */
        private Iterator<? extends RecipeHolder<?>> holders = Collections.emptyIterator();
        private Iterator<Adapter> matches = Collections.emptyIterator();
        private Iterator<AlloyFurnaceRecipeCatalog.Entry> uniqueEntries;
        private Iterator<? extends Map.Entry<?, List<AlloyFurnaceRecipeCatalog.Entry>>>
                freezeEntries;
        private Adapter active;
        /**
         * The recipe currently being converted, kept across steps while each matching adapter is
         * applied to it.
         */
        private RecipeHolder<?> holder;
        private CatalogSortWork.Key[] sortKeys;
        private CompletableFuture<int[]> sorting;
        private int[] positions;
        /**
         * Shared by FINGERPRINT, SORT_KEYS, ORDERED and INDEX, and reset to 0 before each of those
         * stages.
         */
        private int cursor;
        /**
         * Counts which index map FREEZE is walking: 0 for byId, then bySource, then bySourceAndId.
         */
        private int freezePhase;
        private long ticks;
        private long maxTickNanos;
        private long maxOperationNanos;
        private long sortStarted;
        private long sortNanos;
        private long retryAt;
        /**
         * Written by the owner thread without a lock but read by status, pending and cancel from
         * other threads, so these fields are volatile.
         */
        private volatile Stage stage = Stage.CAPTURE;
        private volatile boolean cancelled;
        private volatile boolean failed;
        /**
         * The first build is attempt 1, and retries copy the count and add one.
         */
        private volatile int attempts = 1;
        private volatile String failureMessage = "";
        private String completionResult;

        private Build(Level level, Object manager, long generation) {
            this.level = level;
            this.manager = manager;
            this.generation = generation;
            this.emptySnapshot = NativeCatalogAccess.empty(generation);
            LOGGER.info("Cooperative catalog queued: generation={}, owner={}",
                    generation, owner.getName());
        }

        /**
         * Performs one unit of work for the current stage, either one item or a stage switch. It
         * returns false only while the sort is still running or after DONE.
         */
        private boolean step() {
            switch (stage) {
                case CAPTURE -> {
                    core = level.getRecipeManager()
                            .getAllRecipesFor(ModRecipeTypes.ADVANCED_ALLOY_FURNACE_TYPE.get())
                            .iterator();
                    // The adapter list is copied, so changes to registrations during the build do
                    // not affect this iterator.
                    adapters = List.copyOf(AlloyFurnaceRecipeManager.getInstance()
                            .getRegisteredAdapters()).iterator();
                    stage = Stage.CORE;
                }
                case CORE -> {
                    if (core.hasNext()) {
                        RecipeHolder<?> holder = core.next();
                        // Recipes of the advanced alloy-furnace type are cast directly and tagged
                        // with source core.
                        collected.add(new Collected(
                                (AdvancedAlloyFurnaceRecipe) holder.value(), "core"));
                    } else {
                        core = Collections.emptyIterator();
                        stage = Stage.ADAPTERS;
                    }
                }
                case ADAPTERS -> adapterStep();
                case CONVERTED -> convertedStep();
                case AE2LT -> {
                    // Collect AE2LT's JEI recipes in one guarded call, then emit
                    // them one per step in the next stage.
                    if (RecipeAdapterCompatRegistry.isLoaded("ae2lt")) {
                        // A pseudo-adapter with no adapter object, used only for its source label
                        // in AE2LT_OUTPUT.
                        active = new Adapter(null, "ae2lt");
                        // If the guarded call fails, it yields an empty list, so the AE2LT stage
                        // contributes nothing.
                        outputs = NativeAdapterGuards.guard(
                                        "AE2LT JEI recipes",
                                        () -> timed("ae2lt.getJeiRecipes",
                                                () -> AELightningTechCompatLoader.getJeiRecipes(
                                                        level.getRecipeManager(), level)),
                                        List.<AdvancedAlloyFurnaceRecipe>of())
                                .iterator();
                    }
                    // When AE2LT is not loaded, outputs is already exhausted from CONVERTED, so
                    // AE2LT_OUTPUT moves straight on.
                    stage = Stage.AE2LT_OUTPUT;
                }
                case AE2LT_OUTPUT -> {
                    if (outputs.hasNext()) {
                        AdvancedAlloyFurnaceRecipe recipe = outputs.next();
                        collected.add(new Collected(recipe, "ae2lt"));
                    } else {
                        stage = Stage.FINGERPRINT;
                    }
                }
                case FINGERPRINT -> {
                    if (cursor < collected.size()) {
                        // The slot is cleared while it is read, so each raw recipe can be released
                        // as soon as it has been fingerprinted.
                        Collected item = collected.set(cursor++, null);
                        AlloyFurnaceRecipeIdentity identity =
                                NativeCatalogAccess.fingerprint(
                                        item.recipe, item.source, level);
                        // A recipe without a fingerprint identity is left out of the catalog.
                        if (identity != null) {
                            // Recipes are collected in the order core, adapters, converted, then
                            // AE2LT, so for duplicate identities that order decides which source
                            // is kept.
                            unique.putIfAbsent(identity,
                                    new AlloyFurnaceRecipeCatalog.Entry(
                                            identity, item.recipe, item.source));
                        }
                    } else {
                        collected = null;
                        uniqueEntries = unique.values().iterator();
                        // Sized to the number of unique entries. Each slot is filled in the same
                        // order as unsorted.
                        sortKeys = new CatalogSortWork.Key[unique.size()];
                        cursor = 0;
                        stage = Stage.SORT_KEYS;
                    }
                }
                case SORT_KEYS -> {
                    if (uniqueEntries.hasNext()) {
                        AlloyFurnaceRecipeCatalog.Entry entry = uniqueEntries.next();
                        unsorted.add(entry);
                        // Each key carries the recipe id text, the fingerprint and its index in
                        // unsorted, and the sort reports results as those indexes.
                        sortKeys[cursor] = new CatalogSortWork.Key(
                                entry.identity().recipeId().toString(),
                                entry.identity().fingerprint(), cursor++);
                    } else {
                        sortStarted = System.nanoTime();
                        // Sorting runs off the owner thread. The keys are handed over and this
                        // build's reference to them is dropped.
                        sorting = CatalogSortWork.submit(sortKeys);
                        sortKeys = null;
                        stage = Stage.SORT_WAIT;
                    }
                }
                case SORT_WAIT -> {
                    // Ending the tick here stops the loop, and the future is polled again on the
                    // next tick.
                    if (!sorting.isDone()) return false;
                    // If the future ended with an error or was cancelled, getNow throws, and tick
                    // handles it as a failed or cancelled build.
                    positions = sorting.getNow(null);
                    sortNanos = System.nanoTime() - sortStarted;
                    cursor = 0;
                    stage = Stage.ORDERED;
                }
                case ORDERED -> {
                    if (cursor < positions.length) {
                        // positions lists unsorted indexes in sorted order. For example, positions
                        // {2, 0, 1} yields unsorted[2], unsorted[0], unsorted[1].
                        ordered.add(unsorted.get(positions[cursor++]));
                    } else {
                        unsorted = null;
                        positions = null;
                        cursor = 0;
                        stage = Stage.INDEX;
                    }
                }
                case INDEX -> {
                    if (cursor < ordered.size()) {
                        AlloyFurnaceRecipeCatalog.Entry entry = ordered.get(cursor++);
                        // Evidence is appended in final sorted order, one entry per step,
                        // alongside building the indexes.
                        tupleEvidence.append(entry);
                        byId.computeIfAbsent(entry.identity().recipeId(),
                                ignored -> new ArrayList<>()).add(entry);
                        bySource.computeIfAbsent(entry.sourceId(),
                                ignored -> new ArrayList<>()).add(entry);
                        // The combined key groups entries that share both a source and a recipe
                        // id.
                        bySourceAndId.computeIfAbsent(NativeCatalogAccess.sourceKey(
                                entry.sourceId(), entry.identity().recipeId()),
                                ignored -> new ArrayList<>()).add(entry);
                    } else {
                        freezeEntries = byId.entrySet().iterator();
                        stage = Stage.FREEZE;
                    }
                }
                // Replaces each index list with an unmodifiable view. When byId ends, freezePhase
                // goes 0→1 and bySource starts; when that ends, 1→2 and bySourceAndId starts; when
                // that ends, 2→3 and PUBLISH follows.
                case FREEZE -> {
                    if (freezeEntries.hasNext()) {
                        Map.Entry<?, List<AlloyFurnaceRecipeCatalog.Entry>> entry =
                                freezeEntries.next();
                        // setValue swaps the value inside the existing map entry, so the iteration
                        // stays valid.
                        entry.setValue(Collections.unmodifiableList(entry.getValue()));
                    } else if (freezePhase++ == 0) {
                        freezeEntries = bySource.entrySet().iterator();
                    } else if (freezePhase == 2) {
                        freezeEntries = bySourceAndId.entrySet().iterator();
                    } else {
                        stage = Stage.PUBLISH;
                    }
                }
                case PUBLISH -> {
                    CatalogTupleEvidence.Completed tupleResult = tupleEvidence.finish();
                    Object snapshot = NativeCatalogAccess.snapshot(
                            ordered, unique, byId, bySource, bySourceAndId, generation);
                    // Publishing is skipped when the build was cancelled. Otherwise
                    // NativeCatalogAccess decides whether this snapshot is accepted.
                    boolean published = !cancelled && NativeCatalogAccess.publish(
                            manager, generation, snapshot, ordered.size());
                    if (published) {
                        synchronized (BUILDS) {
                            // Only the latest published build's token stays true. The previous
                            // token is set to false so that its pending export reads false.
                            AtomicBoolean previous = EVIDENCE_TOKENS.put(
                                    manager, evidenceCurrent);
                            if (previous != null) previous.set(false);
                        }
                        LOGGER.info("Cooperative catalog ordered evidence: generation={}, owner={}, {}",
                                generation, owner.getName(), tupleResult.summary().logLine());
                        if (tupleDirectory != null) {
                            // Export file names combine the generation with a random UUID, so
                            // repeated builds of one generation get distinct files.
                            CatalogTupleEvidence.exportAsync(
                                    tupleResult,
                                    tupleDirectory.resolve(
                                            "catalog-" + generation + "-"
                                                    + UUID.randomUUID() + ".tuples"),
                                    evidenceCurrent::get)
                                    .whenComplete((path, failure) -> {
                                        if (failure == null) {
                                            LOGGER.info("Catalog ordered tuple export: {}", path);
                                        } else {
                                            LOGGER.warn("Catalog tuple export not published: {}",
                                                    failure.toString());
                                        }
                                    });
                        }
                    }
                    stage = Stage.DONE;
                    // Logged by tick once it sees DONE.
                    completionResult = published ? "published" : "stale-discarded";
                }
                case DONE -> {
                    return false;
                }
            }
            return true;
        }

        /**
         * Each call does the first applicable action: emit one buffered output, advance a
         * conversion slice, convert the next generated recipe, advance a generated slice, or start
         * the next adapter. When no adapters remain, it moves to CONVERTED.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        private void adapterStep() {
            if (outputs.hasNext()) {
                collected.add(new Collected(outputs.next(), active.source));
                return;
            }
            if (conversionSlice != null) {
                conversionStep();
                return;
            }
            if (generated.hasNext()) {
                startConversion(generated.next());
                return;
            }
            // Sliced generation produces at most one recipe per step. Each guarded call polls one
            // output, finishes the slice, or advances it one phase, and returns null unless it
            // polled a recipe.
            if (generatedSlice != null) {
                try {
                    RecipeHolder<?> sourceRecipe = NativeAdapterGuards.call(active.adapter, "getGeneratedRecipes",
                            () -> {
                                if (generatedSlice.hasOutput()) return generatedSlice.poll();
                                if (generatedSlice.done()) {
                                    LOGGER.info(
                                            "Cooperative generated slices: source={}, pairs={}, steps={}, outputs={}",
                                            active.source, generatedSlice.attemptedPairs(),
                                            generatedSlice.steps(), generatedSlice.emitted());
                                    generatedSlice = null;
                                    generatedStart = -1;
                                } else {
                                    timed(label(active, "generated-slice:" + generatedSlice.phase()),
                                            generatedSlice::advance);
                                }
                                return null;
                            }, null);
                    // If the guard disabled this adapter's getGeneratedRecipes, everything it
                    // produced since generatedStart is removed from collected.
                    if (NativeAdapterGuards.isDisabled(active.adapter, "getGeneratedRecipes")) {
                        discardGenerated();
                    } else if (sourceRecipe != null) startConversion(sourceRecipe);
                } catch (RuntimeException exception) {
                    discardGenerated();
                    LOGGER.warn("Skipping generated recipes: adapter={}",
                            active.adapter.getClass().getName(), exception);
                }
                return;
            }
            // Every adapter has been handled, so the next stage walks every recipe in the manager
            // looking for convertible ones.
            if (!adapters.hasNext()) {
                holders = level.getRecipeManager().getRecipes().iterator();
                active = null;
                stage = Stage.CONVERTED;
                return;
            }

            IRecipeAdapter adapter = adapters.next();
            // AE2LT adapters are skipped here; their recipes are collected in the AE2LT stage.
            if (adapter.getClass().getPackageName().contains(".ae.ae2lt")) return;
            active = new Adapter(adapter,
                    AlloyFurnaceRecipeManager.getInstance().getAdapterSourceId(adapter));
            NativeAdapterGuards.rememberSource(adapter, active.source);
            // These adapters return one complete list, which is then emitted
            // one recipe per step.
            if (adapter instanceof SeedEssenceRecipeAdapter seedAdapter) {
                List<AdvancedAlloyFurnaceRecipe> recipes =
                        NativeAdapterGuards.call(adapter, "getAllRecipes",
                                () -> timed(label(active, "getAllRecipes"), seedAdapter::getAllRecipes), null);
                outputs = recipes == null ? Collections.emptyIterator() : recipes.iterator();
            } else if (adapter instanceof CrystalGrowthRecipeAdapter crystalAdapter) {
                List<AdvancedAlloyFurnaceRecipe> recipes =
                        NativeAdapterGuards.call(adapter, "getAllRecipes",
                                () -> timed(label(active, "getAllRecipes"), crystalAdapter::getAllRecipes), null);
                outputs = recipes == null ? Collections.emptyIterator() : recipes.iterator();
            } else {
                try {
                    // The guard's fallback is false. A failed or disabled call rolls back any
                    // generated output collected so far.
                    if (!(Boolean) NativeAdapterGuards.call(adapter, "getGeneratedRecipes", () -> {
                        generatedSlice = GeneratedRecipeSlices.tryCreate(adapter, level);
                        // Marks the rollback point before this adapter's sliced output begins.
                        if (generatedSlice != null) generatedStart = collected.size();
                        if (generatedSlice == null) {
                            List<RecipeHolder<?>> recipes =
                                    timed(label(active, "getGeneratedRecipes"),
                                            () -> adapter.getGeneratedRecipes(level));
                            generated = recipes == null ? Collections.emptyIterator() : recipes.iterator();
                        }
                        return true;
                    }, false)) {
                        discardGenerated();
                    }
                } catch (RuntimeException exception) {
                    generated = Collections.emptyIterator();
                    LOGGER.warn("Skipping generated recipes: adapter={}",
                            adapter.getClass().getName(), exception);
                }
                // Adapters other than the two list-based types are added, even when their
                // generated recipes were skipped.
                converting.add(active);
            }
        }

        /**
         * Converts each manager recipe with every adapter whose recipe class accepts it. Each step
         * emits one output, advances a slice, starts one conversion, or moves to the next recipe.
         */
        private void convertedStep() {
            if (outputs.hasNext()) {
                collected.add(new Collected(outputs.next(), active.source));
                return;
            }
            if (conversionSlice != null) {
                conversionStep();
                return;
            }
            // The same holder is converted once for each matching adapter, one adapter per step.
            if (matches.hasNext()) {
                active = matches.next();
                startConversion(holder);
                return;
            }
            if (!holders.hasNext()) {
                holders = Collections.emptyIterator();
                holder = null;
                stage = Stage.AE2LT;
                return;
            }

            RecipeHolder<?> sourceRecipe = holders.next();
            holder = sourceRecipe;
            Recipe<?> recipe = sourceRecipe.value();
            if (recipe == null) return;
            // A recipe matches an adapter when the adapter's recipe class is the recipe's class or
            // a supertype of it. An adapter whose getRecipeClass returns null or fails is
            // excluded.
            matches = resolved.computeIfAbsent(recipe.getClass(), type -> {
                List<Adapter> result = new ArrayList<>();
                for (Adapter candidate : converting) {
                    Class<?> recipeType = NativeAdapterGuards.call(candidate.adapter, "getRecipeClass",
                            () -> timed(label(candidate, "getRecipeClass"),
                                    candidate.adapter::getRecipeClass), null);
                    if (recipeType != null && recipeType.isAssignableFrom(type)) result.add(candidate);
                }
                return List.copyOf(result);
            }).iterator();
        }

        /**
         * Uses a sliced conversion when one can be created and otherwise converts the recipe in
         * one call into outputs. A failed or disabled guarded call clears both.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        private void startConversion(RecipeHolder<?> sourceRecipe) {
            if (!NativeAdapterGuards.callEach(active.adapter, "convertAll", () -> {
                IRecipeAdapter adapter = active.adapter;
                conversionSlice = SlicedRecipeConversions.tryCreate(adapter, sourceRecipe, level);
                if (conversionSlice == null) outputs = convert(active, sourceRecipe).iterator();
                else conversionBuffer = new ArrayList<>();
                return true;
            }, false)) {
                discardConversion();
            }
        }

        /**
         * Advances the slice one phase into conversionBuffer. A null result means the guard
         * skipped it and the work is discarded. When it finishes, the buffer becomes outputs for
         * emission.
         */
        private void conversionStep() {
            try {
                Boolean finished = NativeAdapterGuards.callEach(
                        active.adapter, "convertAll",
                        () -> timed(label(active, "conversion-slice:" + conversionSlice.phase()),
                                () -> conversionSlice.advance(conversionBuffer::add)), null);
                if (finished == null) {
                    discardConversion();
                } else if (finished) {
                    outputs = conversionBuffer.iterator();
                    conversionBuffer = null;
                    conversionSlice = null;
                }
            } catch (RuntimeException exception) {
                discardConversion();
                LOGGER.warn("Skipping failed sliced recipe conversion: adapter={}",
                        active.adapter.getClass().getName(), exception);
            }
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private List<AdvancedAlloyFurnaceRecipe> convert(
                Adapter candidate, RecipeHolder<?> sourceRecipe) {
            IRecipeAdapter adapter = candidate.adapter;
            return timed(label(candidate, "convertAll"),
                    () -> RecipeConversionUtils.convertAll(adapter, sourceRecipe, level));
        }

        /**
         * Removes the current adapter's partial generated output. For example, generatedStart 10
         * and collected size 14 removes entries 10 to 13.
         */
        private void discardGenerated() {
            if (generatedStart >= 0) collected.subList(generatedStart, collected.size()).clear();
            generatedSlice = null;
            generatedStart = -1;
            generated = Collections.emptyIterator();
            discardConversion();
        }

        private void discardConversion() {
            conversionBuffer = null;
            conversionSlice = null;
            outputs = Collections.emptyIterator();
        }

        /**
         * Labels take the form source:adapter class name:operation, and are used as keys for
         * timing totals.
         */
        private String label(Adapter candidate, String operation) {
            return candidate.source + ":" + candidate.adapter.getClass().getName() + ":" + operation;
        }

        /**
         * Records elapsed time under the label even when the callback throws.
         */
        private <T> T timed(String operation, java.util.function.Supplier<T> callback) {
            long started = System.nanoTime();
            try {
                return callback.get();
            } finally {
                adapterNanos.computeIfAbsent(operation, ignored -> new Timing())
                        .add(System.nanoTime() - started);
            }
        }

        /**
         * Repeated calls do nothing. The sort future is cancelled without interrupting it, and
         * timings are logged on the owner thread, or a short note is logged if the owner's
         * executor rejects the task.
         */
        private void cancel() {
            if (cancelled) return;
            cancelled = true;
            evidenceCurrent.set(false);
            if (sorting != null) sorting.cancel(false);
            if (Thread.currentThread() == owner) {
                logTimings("cancelled");
                return;
            }
            try {
                executeOnOwner(level, () -> logTimings("cancelled"));
            } catch (RuntimeException exception) {
                LOGGER.info("Cooperative catalog cancelled after owner stopped: generation={}, owner={}",
                        generation, owner.getName());
            }
        }

        /**
         * Reads the export directory property. A blank value disables export. Only an absolute
         * normalized path whose root matches D:\ ignoring case is accepted, and any other value or
         * invalid path logs a warning and returns null.
         */
        private static java.nio.file.Path tupleDirectory() {
            String configured = System.getProperty(
                    "useless_stretcher.catalogTupleDirectory", "");
            if (configured.isBlank()) return null;
            try {
                java.nio.file.Path path = java.nio.file.Path.of(configured).normalize();
                if (path.isAbsolute()
                        && path.getRoot().toString().equalsIgnoreCase("D:\\")) {
                    return path;
                }
            } catch (RuntimeException ignored) {
                // The warning below is the user-visible diagnostic.
            }
            LOGGER.warn("Catalog tuple export requires an absolute D drive directory; export disabled");
            return null;
        }

        /**
         * wall_ms uses integer milliseconds, while the other timings are divided by 1e6 and keep
         * fractions.
         */
        private void logTimings(String result) {
            LOGGER.info("Cooperative catalog {}: generation={}, recipes={}, sources={}, wall_ms={}, ticks={}, max_tick_ms={}, owner={}",
                    result, generation, ordered.size(), bySource.size(),
                    (System.nanoTime() - started) / 1_000_000L, ticks,
                    maxTickNanos / 1e6, owner.getName());
            phaseNanos.forEach((phase, nanos) -> LOGGER.info(
                    "Cooperative catalog phase: generation={}, phase={}, active_ms={}",
                    generation, phase, nanos / 1e6));
            LOGGER.info("Cooperative catalog detached sorting: generation={}, wall_ms={}",
                    generation, sortNanos / 1e6);
            LOGGER.info("Cooperative catalog atomic operation: generation={}, max_operation_ms={}",
                    generation, maxOperationNanos / 1e6);
            adapterNanos.forEach((operation, timing) -> LOGGER.info(
                    "Cooperative catalog adapter: generation={}, operation={}, calls={}, active_ms={}, max_callback_ms={}",
                    generation, operation, timing.calls,
                    timing.nanos / 1e6, timing.maximum / 1e6));
        }
    }

    private record Collected(AdvancedAlloyFurnaceRecipe recipe, String source) {
    }

    /**
     * Running totals for one operation label: number of calls, total nanoseconds and the longest
     * single call.
     */
    private static final class Timing {
        private long calls;
        private long nanos;
        private long maximum;

        private void add(long elapsedNanos) {
            calls++;
            nanos += elapsedNanos;
            maximum = Math.max(maximum, elapsedNanos);
        }
    }

    private record Adapter(IRecipeAdapter<?> adapter, String source) {
    }

    /**
     * Ties a forwarded request to the generation and cancellation epoch that were current when it
     * was queued.
     */
    private record PendingRequest(long generation, long epoch) {
    }

    /**
     * Forwards a request to the owner thread at most once per manager, generation and epoch. The
     * queued task rechecks that it is still current before calling request.
     */
    private static void dispatchRequest(Level level) {
        RecipeManager manager = level.getRecipeManager();
        long generation = NativeCatalogAccess.generation(manager);
        PendingRequest request;
        synchronized (BUILDS) {
            PendingRequest existing = DISPATCHED.get(manager);
            if (existing != null && existing.generation == generation
                    && existing.epoch == cancellationEpoch) return;
            request = new PendingRequest(generation, cancellationEpoch);
            DISPATCHED.put(manager, request);
        }
        // The queued task holds the level only weakly, so a level that has since been discarded is
        // skipped.
        WeakReference<Level> reference = new WeakReference<>(level);
        try {
            executeOnOwner(level, () -> {
                synchronized (BUILDS) {
                    // The request was replaced, removed by cancel, or invalidated by cancelAll
                    // after it was queued.
                    if (DISPATCHED.get(manager) != request
                            || request.epoch != cancellationEpoch) return;
                    DISPATCHED.remove(manager);
                }
                Level target = reference.get();
                if (target == null || NativeCatalogAccess.generation(manager) != request.generation) return;
                // On the client, the request is redirected to the current client level, but only
                // if it still uses the same manager.
                if (target.isClientSide) {
                    Level current = ClientOwner.currentLevel();
                    if (current == null || current.getRecipeManager() != manager) return;
                    target = current;
                }
                // This now runs on the owner thread, so request builds directly instead of
                // forwarding again.
                request(target);
            });
        } catch (RuntimeException exception) {
            synchronized (BUILDS) {
                // The two-argument remove drops only this request, leaving any newer one in place.
                DISPATCHED.remove(manager, request);
            }
            LOGGER.warn("Catalog owner rejected queued request; no pending request retained: {}",
                    exception.toString());
        }
    }

    private static void requireOwner(Level level) {
        if (!isOwner(level)) throw new IllegalStateException("Catalog advancement called off owner thread");
    }

    /**
     * Server levels check the server thread and client levels check the client thread. Any other
     * kind of level throws.
     */
    private static boolean isOwner(Level level) {
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            return serverLevel.getServer().isSameThread();
        }
        if (level.isClientSide) return ClientOwner.isSameThread();
        throw new IllegalStateException("Unsupported catalog level owner");
    }

    private static void executeOnOwner(Level level, Runnable task) {
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            serverLevel.getServer().execute(task);
        } else if (level.isClientSide) ClientOwner.execute(task);
        else throw new IllegalStateException("Unsupported catalog owner executor");
    }

    /**
     * Looks up the client game's members by name with reflection the first time this class is
     * used. A failed lookup makes that first use fail.
     */
    private static final class ClientOwner {
        private static final Class<?> MINECRAFT;
        private static final java.lang.reflect.Method INSTANCE;
        private static final java.lang.reflect.Method SAME_THREAD;
        private static final java.lang.reflect.Method EXECUTE;
        private static final java.lang.reflect.Field LEVEL;

        static {
            try {
                MINECRAFT = Class.forName("net.minecraft.client.Minecraft");
                INSTANCE = MINECRAFT.getMethod("getInstance");
                SAME_THREAD = MINECRAFT.getMethod("isSameThread");
                EXECUTE = MINECRAFT.getMethod("execute", Runnable.class);
                LEVEL = MINECRAFT.getField("level");
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot establish client owner API", exception);
            }
        }

        private static boolean isSameThread() {
            try {
                // Calls getInstance() and then isSameThread() on the result.
                return (boolean) SAME_THREAD.invoke(INSTANCE.invoke(null));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot establish client owner thread", exception);
            }
        }

        private static void execute(Runnable task) {
            try {
                EXECUTE.invoke(INSTANCE.invoke(null), task);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot dispatch client catalog", exception);
            }
        }

        private static Level currentLevel() {
            try {
                // Reads the public level field of the client instance, which may be null when no
                // world is loaded.
                return (Level) LEVEL.get(INSTANCE.invoke(null));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot read current client session", exception);
            }
        }
    }
}
