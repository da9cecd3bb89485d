/*
 * Measures how long alloy furnace catalog batches take to publish into JEI. A Call opened with
 * begin makes itself the thread's current call and links to the one it replaced. While it is open,
 * the static build and index wrappers time category.setRecipe and RecipeMap.addRecipe for entries
 * from that call's batch, adding to both the call's own totals and the owner's totals. Closing a
 * call restores the enclosing call and records the whole call as a "native" duration. It also
 * warns about slow calls, up to a fixed number of warnings. Nested calls must be closed in the
 * reverse order they were opened; otherwise the wrong call is restored as current. snapshot and
 * logSummary read the running totals without resetting them.
 */
package com.lanvera.useless.stretcher.client;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeIdentity;

import java.util.List;
import java.util.function.LongSupplier;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.ingredients.IIngredientSupplier;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.recipes.collect.RecipeMap;

public final class CatalogJeiPublicationTiming {
    /**
     * Innermost open Call on this thread; each Call keeps the one it replaced so that close can
     * restore it.
     */
    private static final ThreadLocal<Call> CURRENT = new ThreadLocal<>();
    /**
     * 16,000,000 ns is 16 ms. close returns early only when the duration is below this, so a call
     * of exactly 16 ms counts as slow.
     */
    private static final long SLOW_NANOS = 16_000_000L;
    /**
     * Caps only the warning log; slowCalls keeps counting past it.
     */
    private static final int MAX_SLOW_REPORTS = 8;
    /**
     * Every duration is the difference of two readings from this clock, so any monotonic source
     * works.
     */
    private final LongSupplier clock;
    /**
     * The native fields cover whole Call durations and are updated only in Call.close; the
     * maximum* strings stay "none" until a first measurement exceeds zero.
     */
    private long nativeCalls;
    private long nativeNanos;
    private long maximumNativeNanos;
    private String maximumNative = "none";
    private long buildCalls;
    private long buildNanos;
    private long maximumBuildNanos;
    private String maximumBuild = "none";
    private long indexCalls;
    private long indexNanos;
    private long maximumIndexNanos;
    private String maximumIndex = "none";
    /**
     * Guard time is summed from caller-supplied values; no call count is kept for it.
     */
    private long guardNanos;
    private long maximumGuardNanos;
    private String maximumGuard = "none";
    private long slowCalls;
    private int slowReports;

    public CatalogJeiPublicationTiming() {
        this(System::nanoTime);
    }

    /**
     * Lets a caller inject the clock; for example, a supplier returning 0 and then 20,000,000
     * makes one call measure 20 ms.
     */
    CatalogJeiPublicationTiming(LongSupplier clock) {
        this.clock = clock;
    }

    /**
     * The caller measures nanos. Because the comparison is strict, a later tie keeps the earlier
     * operation as the slowest.
     */
    public void guard(String operation, long nanos) {
        guardNanos += nanos;
        if (nanos > maximumGuardNanos) {
            maximumGuardNanos = nanos;
            maximumGuard = operation;
        }
    }

    /**
     * The Call constructor installs itself as current right away, so the result should be closed
     * in a try-with-resources block.
     */
    public Call begin(String operation,
               List<AlloyFurnaceRecipeCatalog.Entry> entries) {
        return new Call(this, operation, entries);
    }

    /**
     * Entries that no open call claims are passed through untimed. Timing sits in finally so a
     * throwing setRecipe is still recorded before the exception propagates. The cast holds because
     * current returns a call only for Entry instances.
     */
    public static <T> void build(IRecipeCategory<T> category,
                          IRecipeLayoutBuilder recipe, T entry, IFocusGroup focus) {
        Call call = current(entry);
        if (call == null) {
            category.setRecipe(recipe, entry, focus);
            return;
        }
        long start = call.owner.clock.getAsLong();
        try {
            category.setRecipe(recipe, entry, focus);
        } finally {
            long duration = call.owner.clock.getAsLong() - start;
            call.buildNanos += duration;
            call.owner.buildCalls++;
            call.owner.buildNanos += duration;
            if (duration > call.owner.maximumBuildNanos) {
                call.owner.maximumBuildNanos = duration;
                call.owner.maximumBuild = describe((AlloyFurnaceRecipeCatalog.Entry) entry);
            }
        }
    }

    /**
     * Same pattern as build, but wraps index insertion; the time goes into indexNanos on both the
     * call and the owner.
     */
    public static <T> void index(RecipeMap map, RecipeType<T> type,
                          T entry, IIngredientSupplier supplier) {
        Call call = current(entry);
        if (call == null) {
            map.addRecipe(type, entry, supplier);
            return;
        }
        long start = call.owner.clock.getAsLong();
        try {
            map.addRecipe(type, entry, supplier);
        } finally {
            long duration = call.owner.clock.getAsLong() - start;
            call.indexNanos += duration;
            call.owner.indexCalls++;
            call.owner.indexNanos += duration;
            if (duration > call.owner.maximumIndexNanos) {
                call.owner.maximumIndexNanos = duration;
                call.owner.maximumIndex = describe((AlloyFurnaceRecipeCatalog.Entry) entry);
            }
        }
    }

    // Only entries belonging to the active call's batch are timed.
    private static Call current(Object entry) {
        // Only the innermost call is checked, so an entry from an outer call's batch goes untimed
        // while a nested call is open.
        Call call = CURRENT.get();
        if (call == null || !(entry instanceof AlloyFurnaceRecipeCatalog.Entry)) return null;
        // Matching is by identity with a linear scan, so each lookup costs the batch size, and an
        // equal but distinct entry does not match.
        for (AlloyFurnaceRecipeCatalog.Entry native_entry : call.entries) {
            if (native_entry == entry) return call;
        }
        return null;
    }

    /**
     * Builds text such as "id=…,fingerprint=…,source=…" and then appends input, fluid, output and
     * mold counts. A null identity prints "none" fields, and a null recipe drops the counts.
     */
    private static String describe(AlloyFurnaceRecipeCatalog.Entry entry) {
        if (entry == null) return "none";
        AlloyFurnaceRecipeIdentity identity = entry.identity();
        String text = "id=" + (identity == null ? "none" : identity.recipeId())
                + ",fingerprint=" + (identity == null ? "none" : identity.fingerprint())
                + ",source=" + entry.sourceId();
        AdvancedAlloyFurnaceRecipe recipe = entry.recipe();
        if (recipe == null) return text;
        return text + ",inputs=" + recipe.inputs().size()
                + ",fluids=" + recipe.inputFluids().size()
                + ",outputs=" + recipe.outputs().size()
                + ",molds=" + recipe.molds().size();
    }

    /**
     * Copies the current counters into an immutable record; later updates do not change it.
     */
    public Snapshot snapshot() {
        return new Snapshot(nativeCalls, nativeNanos, maximumNativeNanos,
                maximumNative, buildCalls, buildNanos, maximumBuildNanos,
                maximumBuild, indexCalls, indexNanos, maximumIndexNanos,
                maximumIndex, guardNanos, maximumGuardNanos, maximumGuard,
                slowCalls, slowReports);
    }

    /**
     * Divides nanoseconds by 1_000_000.0 to log milliseconds as fractions, so 2,500,000 ns logs as
     * 2.5. The epoch is only printed, and no counter is reset.
     */
    public void logSummary(long epoch) {
        LogUtils.getLogger().info(
                "Stretcher JEI publication stages: epoch={}, native_calls={}, "
                        + "native_ms={}, max_native_ms={}, slowest_native=[{}], "
                        + "category_calls={}, category_ms={}, max_category_ms={}, "
                        + "slowest_category=[{}], index_calls={}, index_ms={}, "
                        + "max_index_ms={}, slowest_index=[{}], guard_ms={}, "
                        + "max_guard_ms={}, slowest_guard={}, slow_calls={}, "
                        + "slow_reports={}",
                epoch, nativeCalls, nativeNanos / 1_000_000.0,
                maximumNativeNanos / 1_000_000.0, maximumNative, buildCalls,
                buildNanos / 1_000_000.0, maximumBuildNanos / 1_000_000.0,
                maximumBuild, indexCalls, indexNanos / 1_000_000.0,
                maximumIndexNanos / 1_000_000.0, maximumIndex,
                guardNanos / 1_000_000.0, maximumGuardNanos / 1_000_000.0,
                maximumGuard, slowCalls, slowReports);
    }

    public record Snapshot(
            long nativeCalls,
            long nativeNanos,
            long maximumNativeNanos,
            String maximumNative,
            long buildCalls,
            long buildNanos,
            long maximumBuildNanos,
            String maximumBuild,
            long indexCalls,
            long indexNanos,
            long maximumIndexNanos,
            String maximumIndex,
            long guardNanos,
            long maximumGuardNanos,
            String maximumGuard,
            long slowCalls,
            int slowReports) {
    }

    /**
     * One timed batch. It holds its own build and index totals so the slow warning can split its
     * elapsed time.
     */
    public static final class Call implements AutoCloseable {
        private final CatalogJeiPublicationTiming owner;
        private final String operation;
        private final List<AlloyFurnaceRecipeCatalog.Entry> entries;
        /**
         * The call that was current when this one opened; it is restored on close.
         */
        private final Call previous;
        private final long start;
        private long buildNanos;
        private long indexNanos;
        private boolean closed;

        private Call(CatalogJeiPublicationTiming owner, String operation,
                     List<AlloyFurnaceRecipeCatalog.Entry> entries) {
            this.owner = owner;
            this.operation = operation;
            this.entries = entries;
            // Pushing happens in the constructor, before start is read, so the clock call is the
            // last step.
            previous = CURRENT.get();
            CURRENT.set(this);
            start = owner.clock.getAsLong();
        }

        @Override
        public void close() {
            // Makes close idempotent, so a second close neither pops the thread-local again nor
            // counts twice.
            if (closed) return;
            closed = true;
            long duration = owner.clock.getAsLong() - start;
            // Removing rather than setting null leaves no entry behind on the thread once the
            // outermost call closes.
            if (previous == null) CURRENT.remove();
            else CURRENT.set(previous);
            owner.nativeCalls++;
            owner.nativeNanos += duration;
            if (duration > owner.maximumNativeNanos) {
                owner.maximumNativeNanos = duration;
                // Describes the slowest batch by its operation, size and first and last entries,
                // with "none" for an empty batch.
                owner.maximumNative = operation + ",batch=" + entries.size()
                        + ",first=[" + (entries.isEmpty() ? "none" : describe(entries.getFirst()))
                        + "],last=[" + (entries.isEmpty() ? "none" : describe(entries.getLast())) + "]";
            }
            if (duration < SLOW_NANOS) return;
            owner.slowCalls++;
            // Past the cap, slow calls are counted but not logged.
            if (owner.slowReports >= MAX_SLOW_REPORTS) return;
            owner.slowReports++;
            // native_other is the elapsed time minus category and index time, floored at zero. For
            // example, 20 ms total with 6 ms category and 9 ms index logs 5 ms.
            LogUtils.getLogger().warn(
                    "Stretcher JEI slow native call: operation={}, batch={}, "
                            + "elapsed_ms={}, category_ms={}, index_ms={}, "
                            + "native_other_ms={}, first=[{}], last=[{}], thread={}",
                    operation, entries.size(), duration / 1_000_000.0,
                    buildNanos / 1_000_000.0, indexNanos / 1_000_000.0,
                    Math.max(0L, duration - buildNanos - indexNanos) / 1_000_000.0,
                    entries.isEmpty() ? "none" : describe(entries.getFirst()),
                    entries.isEmpty() ? "none" : describe(entries.getLast()),
                    Thread.currentThread().getName());
        }
    }
}
