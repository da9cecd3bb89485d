/*
 * Reconciles a catalog with a desired input list on one owner thread, in slices limited by time
 * and step count. advance runs single steps through PLAN, HIDE, ADD, UNHIDE and COMMIT, and
 * reports changes to the Sink in batches. PLAN indexes the input by key. HIDE retracts visible
 * known entries that are no longer desired, ADD sends desired entries missing from known, UNHIDE
 * restores desired entries that are known but hidden, and COMMIT calls publish once. The caller's
 * known map and visible set are updated after each sink batch returns. An optional
 * PublicationCallBudget sets each step's batch limit and is fed the timing of every sink call.
 */
package com.lanvera.useless.stretcher.content.catalog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.LongSupplier;

/** Owner-thread recipe publication state machine with bounded retraction before addition. */
public final class OwnerRecipePublication<K, V> {
    /**
     * hide, add and unhide are called only from flush, each with a non-empty immutable copy of the
     * batch; publish is called by the single COMMIT step, and a throw from any of them ends the
     * publication in FAILED.
     */
    public interface Sink<V> {
        void hide(List<V> batch);
        void add(List<V> batch);
        void unhide(List<V> batch);
        void publish();
    }

    /**
     * PLAN through COMMIT run in declared order; DONE, CANCELLED and FAILED are terminal, and only
     * DONE counts as ready.
     */
    public enum Phase {PLAN, HIDE, ADD, UNHIDE, COMMIT, DONE, CANCELLED, FAILED}

    /**
     * Per-phase totals of sink calls: how many calls, entries passed, summed and largest call
     * duration in clock nanoseconds, and the largest batch size.
     */
    public record CallStatistics(
            long calls,
            long entries,
            long activeNanos,
            long maximumNanos,
            int maximumSize) {
    }

    /**
     * The constructing thread; advance and cancel throw when called from any other thread.
     */
    private final Thread owner = Thread.currentThread();
    private final List<V> input;
    private final Map<K, V> known;
    private final Set<K> visible;
    private final Function<V, K> key;
    private final Sink<V> sink;
    private final LongSupplier clock;
    /**
     * Input deduplicated by key in input order, keeping the first occurrence; HIDE checks
     * membership in it and ADD and UNHIDE iterate it.
     */
    private final LinkedHashMap<K, V> desired = new LinkedHashMap<>();
    /**
     * Entries collected for the current phase but not yet sent to the sink; flush takes them from
     * the front.
     */
    private final List<V> batch = new ArrayList<>();
    /**
     * Cursor of the current phase: the input for PLAN, known.values() for HIDE, desired.values()
     * for ADD and UNHIDE.
     */
    private Iterator<V> iterator;
    private Phase phase = Phase.PLAN;
    /**
     * Counts every input entry seen in PLAN, duplicates included, so it can exceed the number of
     * desired keys.
     */
    private int planned;
    private int added;
    private int hidden;
    private int unhidden;
    private long calls;
    private long maximumCallNanos;
    private long maximumSliceNanos;
    private long activeNanos;
    /**
     * Phase, duration and size of the slowest single sink call; null until the first call
     * completes.
     */
    private Phase maximumCallPhase;
    private int maximumCallSize;
    private final java.util.EnumMap<Phase, MutableCallStatistics> statistics =
            new java.util.EnumMap<>(Phase.class);
    private RuntimeException failure;

    public OwnerRecipePublication(
            List<V> input,
            Map<K, V> known,
            Set<K> visible,
            Function<V, K> key,
            Sink<V> sink) {
        // Times with System.nanoTime; the package-private constructor accepts any clock, and all
        // durations are differences of its readings.
        this(input, known, visible, key, sink, System::nanoTime);
    }

    OwnerRecipePublication(
            List<V> input,
            Map<K, V> known,
            Set<K> visible,
            Function<V, K> key,
            Sink<V> sink,
            LongSupplier clock) {
        this.input = input;
        this.known = known;
        this.visible = visible;
        this.key = key;
        this.sink = sink;
        this.clock = clock;
        iterator = input.iterator();
    }

    /**
     * Runs without a call budget, so every flush may take up to maxBatch entries.
     */
    public void advance(long nanos, int entries, int maxBatch) {
        advance(nanos, entries, maxBatch, null);
    }

    public void advance(
            long nanos,
            int entries,
            int maxBatch,
            PublicationCallBudget callBudget) {
        checkOwner();
        // Non-positive limits or a terminal phase make the call a no-op, with no time recorded.
        if (nanos <= 0 || entries <= 0 || maxBatch <= 0 || terminal()) {
            return;
        }
        long start = clock.getAsLong();
        try {
            // Each iteration runs one step: one entry of PLAN, HIDE, ADD or UNHIDE, one flush, one
            // phase switch, or the publish call. The clock is checked only before a step, so a
            // slow sink call can push the slice past nanos. With entries 3 and ample time, at most
            // three steps run even if more work remains.
            for (int steps = 0;
                 steps < entries && !terminal() && clock.getAsLong() - start < nanos;
                 steps++) {
                long remaining = nanos - (clock.getAsLong() - start);
                if (remaining <= 0) {
                    return;
                }
                // With a budget, the phase's learned limit can shrink the batch size below
                // maxBatch; a zero or negative answer ends the slice.
                int adaptiveLimit = callBudget == null
                        ? maxBatch
                        : callBudget.limit(phase, maxBatch, remaining);
                if (adaptiveLimit <= 0) {
                    return;
                }
                step(adaptiveLimit, callBudget);
            }
        } catch (RuntimeException error) {
            failure = error;
            phase = Phase.FAILED;
        } finally {
            // Runs on every exit, including early returns and failures, so activeNanos sums all
            // slice time; a negative clock difference counts as zero.
            long duration = Math.max(0, clock.getAsLong() - start);
            maximumSliceNanos = Math.max(maximumSliceNanos, duration);
            activeNanos += duration;
        }
    }

    private void step(int maxBatch, PublicationCallBudget callBudget) {
        // The recheck keeps a phase changed from inside the callback, such as cancel() called
        // during publish, instead of overwriting it with DONE.
        if (phase == Phase.COMMIT) {
            call(Phase.COMMIT, 0, sink::publish, callBudget);
            if (phase == Phase.COMMIT) {
                phase = Phase.DONE;
            }
            return;
        }
        // Flushes when the batch reaches the limit, or when the iterator is exhausted and entries
        // remain, so nothing carries into the next phase. For example, ADD with five new entries
        // and limit 2 makes sink.add calls of 2, 2 and 1, the last after iteration ends.
        if (batch.size() >= maxBatch || !iterator.hasNext() && !batch.isEmpty()) {
            flush(maxBatch, callBudget);
            return;
        }
        // The phase moves on only when the batch is empty and the iterator exhausted; the next
        // phase's iterator is installed in the same step, and an empty source just causes another
        // switch on the next step.
        if (!iterator.hasNext()) {
            phase = switch (phase) {
                case PLAN -> Phase.HIDE;
                case HIDE -> Phase.ADD;
                case ADD -> Phase.UNHIDE;
                case UNHIDE -> Phase.COMMIT;
                default -> throw new IllegalStateException("Invalid publication phase " + phase);
            };
            iterator = phase == Phase.HIDE ? known.values().iterator() : desired.values().iterator();
            return;
        }
        V value = iterator.next();
        K id = key.apply(value);
        switch (phase) {
            case PLAN -> {
                // A repeated key keeps its first value but still counts toward planned.
                desired.putIfAbsent(id, value);
                planned++;
            }
            case HIDE -> {
                // Retracts only entries that are currently visible and not in the desired set.
                if (visible.contains(id) && !desired.containsKey(id)) {
                    batch.add(value);
                }
            }
            case ADD -> {
                // A key already in known is not re-added, even if the desired value differs from
                // the known one.
                if (!known.containsKey(id)) {
                    batch.add(value);
                }
            }
            case UNHIDE -> {
                // Entries added in ADD are already visible, so this picks only known entries
                // hidden before; the known value, not the desired one, is sent.
                if (!visible.contains(id)) {
                    batch.add(known.get(id));
                }
            }
            default -> throw new IllegalStateException("Invalid publication phase " + phase);
        }
    }

    private void flush(int maxBatch, PublicationCallBudget callBudget) {
        int count = Math.min(maxBatch, batch.size());
        // Copies and removes the first count entries before calling the sink, so a throwing
        // callback leaves them neither batched nor applied to known or visible.
        List<V> current = List.copyOf(batch.subList(0, count));
        batch.subList(0, count).clear();
        switch (phase) {
            case HIDE -> {
                call(phase, count, () -> sink.hide(current), callBudget);
                // Bookkeeping runs only after the sink returns normally.
                current.forEach(value -> visible.remove(key.apply(value)));
                hidden += current.size();
            }
            case ADD -> {
                call(phase, count, () -> sink.add(current), callBudget);
                current.forEach(value -> {
                    K id = key.apply(value);
                    // Added entries become both known and visible, which keeps UNHIDE from sending
                    // them again.
                    known.put(id, value);
                    visible.add(id);
                });
                added += current.size();
            }
            case UNHIDE -> {
                call(phase, count, () -> sink.unhide(current), callBudget);
                current.forEach(value -> visible.add(key.apply(value)));
                unhidden += current.size();
            }
            default -> throw new IllegalStateException("Cannot flush " + phase);
        }
    }

    private void call(
            Phase callPhase,
            int entries,
            Runnable callback,
            PublicationCallBudget callBudget) {
        // Timing and statistics are recorded in finally, so a call that throws is still counted
        // with its duration before the exception propagates.
        long start = clock.getAsLong();
        try {
            callback.run();
        } finally {
            long duration = Math.max(0, clock.getAsLong() - start);
            calls++;
            // The null check makes the first call the maximum even when it measures zero; a later
            // tie keeps the earlier call.
            if (maximumCallPhase == null || duration > maximumCallNanos) {
                maximumCallNanos = duration;
                maximumCallPhase = callPhase;
                maximumCallSize = entries;
            }
            MutableCallStatistics current = statistics.computeIfAbsent(
                    callPhase, ignored -> new MutableCallStatistics());
            current.calls++;
            current.entries += entries;
            current.activeNanos += duration;
            current.maximumNanos = Math.max(current.maximumNanos, duration);
            current.maximumSize = Math.max(current.maximumSize, entries);
            // Every timed call is passed on, including publish, which PublicationCallBudget
            // ignores because it holds no state for COMMIT.
            if (callBudget != null) {
                callBudget.record(callPhase, entries, duration);
            }
        }
    }

    public void cancel() {
        checkOwner();
        // Has no effect once terminal; otherwise it drops pending batch entries without telling
        // the sink, leaving known and visible as they were after the last flush.
        if (!terminal()) {
            phase = Phase.CANCELLED;
            batch.clear();
        }
    }

    private void checkOwner() {
        if (Thread.currentThread() != owner) {
            throw new IllegalStateException("Publication advanced off owner thread");
        }
    }

    public boolean terminal() {
        return phase == Phase.DONE || phase == Phase.CANCELLED || phase == Phase.FAILED;
    }

    public boolean ready() {
        return phase == Phase.DONE;
    }

    public Phase phase() {
        return phase;
    }

    public int planned() {
        return planned;
    }

    /**
     * Reads the input list's current size.
     */
    public int total() {
        return input.size();
    }

    public int added() {
        return added;
    }

    public int hidden() {
        return hidden;
    }

    public int unhidden() {
        return unhidden;
    }

    public long calls() {
        return calls;
    }

    public long maximumCallNanos() {
        return maximumCallNanos;
    }

    public long maximumSliceNanos() {
        return maximumSliceNanos;
    }

    public long activeNanos() {
        return activeNanos;
    }

    public Phase maximumCallPhase() {
        return maximumCallPhase;
    }

    public int maximumCallSize() {
        return maximumCallSize;
    }

    /**
     * Returns a copy; phases without any sink call report all zeros.
     */
    public CallStatistics statistics(Phase phase) {
        MutableCallStatistics current = statistics.get(phase);
        return current == null
                ? new CallStatistics(0, 0, 0, 0, 0)
                : new CallStatistics(
                        current.calls,
                        current.entries,
                        current.activeNanos,
                        current.maximumNanos,
                        current.maximumSize);
    }

    public RuntimeException failure() {
        return failure;
    }

    private static final class MutableCallStatistics {
        long calls;
        long entries;
        long activeNanos;
        long maximumNanos;
        int maximumSize;
    }
}
