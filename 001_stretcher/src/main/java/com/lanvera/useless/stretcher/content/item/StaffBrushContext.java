/*
 * Records, per thread, which block entity the staff is brushing, so a brush call that leads back
 * to the same block can be refused. run sets the marker around an action and then restores the
 * outer one, so nested runs for different targets unwind correctly; active compares by identity.
 */
package com.lanvera.useless.stretcher.content.item;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Thread-local marker for the block entity currently being brushed by the staff, guarding against reentry. */
public final class StaffBrushContext {
    private static final ThreadLocal<BlockEntity> TARGET = new ThreadLocal<>();

    private StaffBrushContext() {
    }

    public static boolean run(BlockEntity target, BooleanSupplier action) {
        BlockEntity previous = TARGET.get();
        TARGET.set(target);
        try {
            return action.getAsBoolean();
        } finally {
            if (previous == null) {
                TARGET.remove();
            } else {
                TARGET.set(previous);
            }
        }
    }

    public static boolean active(BlockEntity target) {
        return TARGET.get() == target;
    }
}
