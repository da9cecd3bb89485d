/*
 * Logs the elapsed time of two phases, a whole refresh and a JEI addRecipes step. Each begin
 * stores System.nanoTime in that phase's own thread-local, and the matching end clears it and logs
 * milliseconds. An end with no begin on the same thread logs nothing, and a repeated begin
 * overwrites the earlier start.
 */
package com.lanvera.useless.stretcher.client;

import com.mojang.logging.LogUtils;

public final class CatalogJeiTiming {
    private static final ThreadLocal<Long> REFRESH = new ThreadLocal<>();
    private static final ThreadLocal<Long> ADD = new ThreadLocal<>();
    private CatalogJeiTiming() {
    }

    public static void beginRefresh() {
        REFRESH.set(System.nanoTime());
    }

    public static void endRefresh() {
        end(REFRESH, "refresh-total");
    }

    public static void beginAdd() {
        ADD.set(System.nanoTime());
    }

    public static void endAdd() {
        end(ADD, "jei-addRecipes");
    }

    private static void end(ThreadLocal<Long> value, String phase) {
        Long start = value.get();
        value.remove();
        if (start == null) return;
        long nanos = System.nanoTime() - start;
        LogUtils.getLogger().info(
                "Stretcher catalog JEI timing: phase={}, elapsed_ms={}, thread={}",
                phase, nanos / 1_000_000.0, Thread.currentThread().getName());
    }
}
