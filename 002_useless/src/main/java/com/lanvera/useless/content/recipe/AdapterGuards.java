/*
 * Wraps calls into recipe adapters so that a thrown RuntimeException or LinkageError returns a
 * fallback instead of escaping. State is kept per adapter object, compared by identity, and per
 * operation id. call switches the pair off on its first failure, callEach only after repeated
 * failures, and guard never switches anything off. All shared maps are read and written under the
 * DISABLED monitor, and each source/operation pair is logged at most once.
 */
package com.lanvera.useless.content.recipe;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * Keeps one failing adapter from breaking the catalog. A failure is logged once per adapter and
 * operation; after that the fallback is used.
 */
public final class AdapterGuards {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Failures of per-recipe calls tolerated before the operation is switched off. */
    private static final int EACH_LIMIT = 16;

    private static final Map<Object, Set<String>> DISABLED = new IdentityHashMap<>();
    /**
     * Running failure counts for callEach. Nothing resets them, so 16 failures spread over a whole
     * session also switch the operation off.
     */
    private static final Map<Object, Map<String, Integer>> FAILURES = new IdentityHashMap<>();
    /**
     * Display name of an adapter in log lines, set by rememberSource. An adapter without one is
     * logged under its class name.
     */
    private static final Map<Object, String> SOURCES = new IdentityHashMap<>();
    /**
     * Holds keys of the form source/operation that were already logged. Once a key is in, later
     * failures of that pair are silent.
     */
    private static final Set<String> LOGGED = new HashSet<>();

    private AdapterGuards() {
    }

    /** One failure switches the operation off for this authority. */
    public static <T> T call(Object authority, String id, Supplier<T> task, T fallback) {
        if (isDisabled(authority, id)) return fallback;
        try {
            return task.get();
        } catch (RuntimeException | LinkageError failure) {
            disable(authority, id);
            log(authority, id, failure);
            return fallback;
        }
    }

    /** Per-recipe calls: each failure only skips that call, until EACH_LIMIT failures. */
    public static <T> T callEach(Object authority, String id, Supplier<T> task, T fallback) {
        if (isDisabled(authority, id)) return fallback;
        try {
            return task.get();
        } catch (RuntimeException | LinkageError failure) {
            int count;
            synchronized (DISABLED) {
                // merge starts the count at 1 and adds 1 on each later failure. The sixteenth
                // failure returns 16 and switches the operation off.
                count = FAILURES.computeIfAbsent(authority, ignored -> new HashMap<>()).merge(id, 1, Integer::sum);
            }
            if (count >= EACH_LIMIT) disable(authority, id);
            log(authority, id, failure);
            return fallback;
        }
    }

    public static <T> T guard(String id, Supplier<T> task, T fallback) {
        try {
            return task.get();
        } catch (RuntimeException | LinkageError failure) {
            // A null authority is logged under the source "-", so all guard failures with the same
            // id share a single log line.
            log(null, id, failure);
            return fallback;
        }
    }

    public static boolean isDisabled(Object authority, String id) {
        synchronized (DISABLED) {
            Set<String> disabled = DISABLED.get(authority);
            return disabled != null && disabled.contains(id);
        }
    }

    public static void rememberSource(Object authority, String id) {
        synchronized (DISABLED) {
            SOURCES.put(authority, id);
        }
    }

    private static void disable(Object authority, String id) {
        synchronized (DISABLED) {
            DISABLED.computeIfAbsent(authority, ignored -> new HashSet<>()).add(id);
        }
    }

    private static void log(Object authority, String id, Throwable failure) {
        String source;
        boolean first;
        synchronized (DISABLED) {
            source = authority == null ? "-" : SOURCES.getOrDefault(authority, authority.getClass().getName());
            first = LOGGED.add(source + "/" + id);
        }
        if (first) {
            LOGGER.error("Recipe adapter failed: source={}, operation={}", source, id, failure);
        }
    }
}
