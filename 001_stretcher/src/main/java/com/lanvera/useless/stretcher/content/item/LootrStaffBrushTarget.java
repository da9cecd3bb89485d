package com.lanvera.useless.stretcher.content.item;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Implemented by block entities that handle the Wondrous Staff's instant
 * brush themselves.
 */
public interface LootrStaffBrushTarget {
    /**
     * Returns true when the brush completed. StaffBrushHelper maps that to CONSUME and false to
     * FAIL.
     */
    boolean uselessStretcher$brush(ServerLevel level, ServerPlayer player, Direction side);
}
