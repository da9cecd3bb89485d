package com.lanvera.useless.stretcher.content.item;

/**
 * Marks a break that the wondrous staff drives through the base mod's mining dispatcher, so code
 * reached from inside it can tell a staff break from any other. Nested runs keep the mark until
 * the outermost one ends. Per thread.
 */
public final class StaffMiningContext {
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private StaffMiningContext() {
    }

    public static void run(Runnable action) {
        int[] depth = DEPTH.get();
        depth[0]++;
        try {
            action.run();
        } finally {
            depth[0]--;
        }
    }

    public static boolean active() {
        return DEPTH.get()[0] > 0;
    }
}
