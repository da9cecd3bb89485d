/*
 * Throttles SLF4J warn and error output so each distinct logger name, level and message template
 * is emitted at most once per interval, one minute here. Both entry points share one synchronized
 * Gate that records when each key last passed. Arguments are not part of the key, so one template
 * with varying values is throttled as one.
 */
package com.lanvera.useless.stretcher.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import org.slf4j.Logger;

public final class RateLimitedLogger {
    /**
     * Tracks at most 256 keys; when full, unseen keys are suppressed until older entries expire.
     */
    private static final Gate GATE = new Gate(TimeUnit.MINUTES.toNanos(1), 256, System::nanoTime);

    private RateLimitedLogger() {}

    public static void warn(Logger logger, String message, Object... arguments) {
        if (logger.isWarnEnabled() && GATE.allow(logger.getName(), "WARN", message))
            logger.warn(message, arguments);
    }

    public static void error(Logger logger, String message, Object... arguments) {
        if (logger.isErrorEnabled() && GATE.allow(logger.getName(), "ERROR", message))
            logger.error(message, arguments);
    }

    static final class Gate {
        private record Key(String logger, String level, String message) {}

        private final long interval;
        private final int capacity;
        private final LongSupplier clock;
        private final Map<Key, Long> emitted = new LinkedHashMap<>();

        Gate(long interval, int capacity, LongSupplier clock) {
            if (interval <= 0 || capacity <= 0)
                throw new IllegalArgumentException("Log limits must be positive");
            this.interval = interval;
            this.capacity = capacity;
            this.clock = clock;
        }

        synchronized boolean allow(String logger, String level, String message) {
            var key = new Key(logger, level, message);
            var now = clock.getAsLong();
            var previous = emitted.get(key);
            // A repeat within the interval is suppressed: with one minute, a repeat 30 seconds
            // later returns false.
            if (previous != null && now - previous < interval)
                return false;
            // A new key when full: drop expired entries first, and suppress if still full.
            if (previous == null && emitted.size() >= capacity) {
                emitted.entrySet().removeIf(entry -> now - entry.getValue() >= interval);
                if (emitted.size() >= capacity)
                    return false;
            }
            // Also refreshes an expired key's timestamp, starting its next interval.
            emitted.put(key, now);
            return true;
        }
    }
}
