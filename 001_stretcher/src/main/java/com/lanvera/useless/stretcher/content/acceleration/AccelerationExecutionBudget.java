package com.lanvera.useless.stretcher.content.acceleration;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * Wall-clock and update budget shared by all accelerated targets of one server, renewed each
 * server tick. A tick may spend at most 4 ms on acceleration in total and 1 ms per target, and a
 * target is admitted at most 4096 extra updates per tick. Server thread only.
 */
public final class AccelerationExecutionBudget {
    private static final long SERVER_NANOS = 4_000_000L;
    private static final long TARGET_NANOS = 1_000_000L;
    private static final int TARGET_UPDATES = 4096;
    private static final Map<MinecraftServer, State> STATES = new WeakHashMap<>();

    private AccelerationExecutionBudget() {
    }

    private static final class State {
        int tick = Integer.MIN_VALUE;
        long start;
        final Map<Object, Long> spent = new IdentityHashMap<>();
        final Map<Object, Integer> admitted = new IdentityHashMap<>();
    }

    /** The state for the current tick; the first call in a new tick starts its clock. */
    private static State state(MinecraftServer server) {
        State state = STATES.computeIfAbsent(server, ignored -> new State());
        if (state.tick != server.getTickCount()) {
            state.tick = server.getTickCount();
            state.start = System.nanoTime();
            state.spent.clear();
            state.admitted.clear();
        }
        return state;
    }

    /** The time by which all acceleration work of this tick must stop. */
    public static long deadline(MinecraftServer server) {
        return state(server).start + SERVER_NANOS;
    }

    /** The earlier of the server deadline and the end of this target's remaining share. */
    public static long deadline(MinecraftServer server, Object target) {
        State state = state(server);
        long left = Math.max(0L, TARGET_NANOS - state.spent.getOrDefault(target, 0L));
        return Math.min(state.start + SERVER_NANOS, System.nanoTime() + left);
    }

    /** Adds the time since started to the target's share of this tick. */
    public static void recordWork(MinecraftServer server, Object target, long started) {
        State state = state(server);
        state.spent.merge(target, Math.max(0L, System.nanoTime() - started), Long::sum);
    }

    /**
     * Admits up to requested extra updates for the target, never more than its per-tick cap, and
     * none once the server deadline has passed. Returns the admitted count.
     */
    public static int take(MinecraftServer server, Object target, int requested) {
        State state = state(server);
        if (requested <= 0 || System.nanoTime() >= state.start + SERVER_NANOS) return 0;
        int used = state.admitted.getOrDefault(target, 0);
        int admitted = Math.min(requested, Math.max(0, TARGET_UPDATES - used));
        state.admitted.put(target, used + admitted);
        return admitted;
    }
}
