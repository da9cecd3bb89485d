// Stand-in for the host game's net.neoforged.fml.util.thread.EffectiveSide: the logical side the current thread runs
// (SERVER unless the host marks the thread's client work with set(CLIENT)).
package net.neoforged.fml.util.thread;

import net.neoforged.fml.LogicalSide;

public class EffectiveSide {
    private static final ThreadLocal<LogicalSide> SIDE = ThreadLocal.withInitial(() -> LogicalSide.SERVER);

    public static LogicalSide get() {
        return SIDE.get();
    }

    /** Host hook: the side the current thread runs from now on. */
    public static void set(LogicalSide side) {
        SIDE.set(side);
    }
}
