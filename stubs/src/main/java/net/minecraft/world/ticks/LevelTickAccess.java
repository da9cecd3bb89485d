// Stand-in for the host game's net.minecraft.world.ticks.LevelTickAccess: scheduled ticks are not simulated.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public interface LevelTickAccess<T> {
    default boolean hasScheduledTick(BlockPos pos, T type) { return false; }

    default void clearArea(BoundingBox area) {}

    default int count() { return 0; }
}
