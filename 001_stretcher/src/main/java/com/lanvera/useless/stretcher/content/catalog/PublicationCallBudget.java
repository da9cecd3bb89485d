/*
 * Learns, for HIDE, ADD and UNHIDE, how large a sink batch can be while a call stays near one
 * millisecond. record takes each call's entry count and duration; limit combines the configured
 * cap, a doubling batch proposal and a smoothed per-entry cost. Other phases get the configured
 * limit unchanged, and all access is bound to the constructing thread.
 */
package com.lanvera.useless.stretcher.content.catalog;

import java.util.EnumMap;

/** Tracks observed catalog callback cost without inspecting an adapter's internals. */
public final class PublicationCallBudget {
    public static final long TARGET_CALL_NANOS = 1_000_000L;
    private static final long FAST_CALL_NANOS = 500_000L;
    private static final int FAST_SAMPLES_TO_GROW = 4;

    public record Snapshot(int proposedBatchSize, int fastSamples, long estimatedNanosPerEntry, long samples) {
    }

    /**
     * proposed starts at 1, so the first call of each phase sends a single entry.
     */
    private static final class State {
        int proposed = 1;
        int fastSamples;
        long estimatedPerEntry;
        long samples;
    }

    private final Thread owner = Thread.currentThread();
    private final EnumMap<OwnerRecipePublication.Phase, State> states = new EnumMap<>(OwnerRecipePublication.Phase.class);

    public PublicationCallBudget() {
        states.put(OwnerRecipePublication.Phase.ADD, new State());
        states.put(OwnerRecipePublication.Phase.HIDE, new State());
        states.put(OwnerRecipePublication.Phase.UNHIDE, new State());
    }

    public int limit(OwnerRecipePublication.Phase phase, int configuredLimit, long remainingNanos) {
        checkOwner();
        if (configuredLimit <= 0 || remainingNanos <= 0) {
            return 0;
        }
        State state = states.get(phase);
        if (state == null) {
            return configuredLimit;
        }
        // For example, configured 64, proposed 16, estimate 200000 ns per entry and 5 ms remaining
        // give target 1000000 and limit min(16, 5) = 5; the floor of 1 keeps progress when one
        // entry alone exceeds the target.
        int limit = Math.min(configuredLimit, state.proposed);
        if (state.estimatedPerEntry > 0) {
            long target = Math.min(TARGET_CALL_NANOS, remainingNanos);
            limit = (int) Math.min(limit, Math.max(1, target / state.estimatedPerEntry));
        }
        return Math.max(1, limit);
    }

    public void record(OwnerRecipePublication.Phase phase, int entries, long nanos) {
        checkOwner();
        State state = states.get(phase);
        if (state == null || entries <= 0) {
            return;
        }
        long bounded = Math.max(0, nanos);
        // Ceiling division, so 10 ns over 3 entries counts as 4.
        long perEntry = bounded / entries + (bounded % entries == 0 ? 0 : 1);
        // A slower sample replaces the estimate at once; a faster one moves it a quarter of the
        // way, so 1000 toward 200 gives 800.
        state.estimatedPerEntry = state.samples == 0 || perEntry >= state.estimatedPerEntry
                ? perEntry
                : state.estimatedPerEntry - (state.estimatedPerEntry - perEntry) / 4;
        state.samples++;
        // A call of one millisecond or more drops the proposal back to 1; four calls in a row
        // under half a millisecond double it, up to 16; any call in between breaks the streak.
        if (bounded >= TARGET_CALL_NANOS) {
            state.proposed = 1;
            state.fastSamples = 0;
        } else if (bounded < FAST_CALL_NANOS) {
            if (++state.fastSamples >= FAST_SAMPLES_TO_GROW) {
                state.proposed = Math.min(16, state.proposed * 2);
                state.fastSamples = 0;
            }
        } else {
            state.fastSamples = 0;
        }
    }

    public Snapshot snapshot(OwnerRecipePublication.Phase phase) {
        checkOwner();
        State state = states.get(phase);
        return state == null
                ? new Snapshot(0, 0, 0, 0)
                : new Snapshot(state.proposed, state.fastSamples, state.estimatedPerEntry, state.samples);
    }

    private void checkOwner() {
        if (Thread.currentThread() != owner) {
            throw new IllegalStateException("Publication budget accessed off owner thread");
        }
    }
}
