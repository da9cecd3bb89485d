/*
 * Forwards guard calls to AdapterGuards when that class is present, and otherwise runs the task
 * directly. Presence is probed once at class initialization without initializing AdapterGuards.
 * Every reference to it sits in the nested Native class, reached only when AVAILABLE is true.
 */
package com.lanvera.useless.stretcher.content.catalog;

import com.lanvera.useless.content.recipe.AdapterGuards;

import java.util.function.Supplier;

/**
 * 原生 AdapterGuards 可用时把调用转发给它，否则直接执行任务。
 */
final class NativeAdapterGuards {
    /**
     * When false, every fallback argument is ignored and exceptions from tasks propagate to the
     * caller.
     */
    private static final boolean AVAILABLE = present();

    /**
     * Private to this class, so no task can return it and a match always means the guard fell
     * back.
     */
    private static final Object FAILED = new Object();

    private NativeAdapterGuards() {
    }

    static boolean available() {
        return AVAILABLE;
    }

    static <T> T call(Object authority, String id, Supplier<T> task, T fallback) {
        return AVAILABLE ? Native.call(authority, id, task, fallback) : task.get();
    }

    static <T> T callEach(Object authority, String id, Supplier<T> task, T fallback) {
        return AVAILABLE ? Native.callEach(authority, id, task, fallback) : task.get();
    }

    static <T> T guard(String id, Supplier<T> task, T fallback) {
        return AVAILABLE ? Native.guard(id, task, fallback) : task.get();
    }

    /**
     * 用哨兵对象区分守护失败与任务正常返回（包括返回 null），
     * 只有失败时才计算兜底值。
     */
    static <T> T guardLazy(String id, Supplier<T> task, Supplier<T> fallback) {
        if (!AVAILABLE) {
            return task.get();
        }
        // task::get turns the typed supplier into a Supplier<Object> so FAILED can serve as the
        // fallback.
        Object result = Native.guard(id, task::get, FAILED);
        return result == FAILED ? fallback.get() : (T) result;
    }

    static boolean isDisabled(Object authority, String id) {
        // Without AdapterGuards nothing is reported as disabled.
        return AVAILABLE && Native.isDisabled(authority, id);
    }

    static void rememberSource(Object authority, String id) {
        if (AVAILABLE) {
            Native.rememberSource(authority, id);
        }
    }

    private static boolean present() {
        try {
            Class.forName(
                    "com.lanvera.useless.content.recipe.AdapterGuards",
                    false,
                    NativeAdapterGuards.class.getClassLoader()
            );
            return true;
        } catch (ClassNotFoundException missingLegacyModule) {
            return false;
        }
    }

    private static final class Native {
        static <T> T call(Object authority, String id, Supplier<T> task, T fallback) {
            // The returned value is cast back to T without a runtime check.
            return (T) AdapterGuards.call(authority, id, task, fallback);
        }

        static <T> T callEach(Object authority, String id, Supplier<T> task, T fallback) {
            return (T) AdapterGuards.callEach(authority, id, task, fallback);
        }

        static <T> T guard(String id, Supplier<T> task, T fallback) {
            return (T) AdapterGuards.guard(id, task, fallback);
        }

        static boolean isDisabled(Object authority, String id) {
            return AdapterGuards.isDisabled(authority, id);
        }

        static void rememberSource(Object authority, String id) {
            AdapterGuards.rememberSource(authority, id);
        }
    }
}
