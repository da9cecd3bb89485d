// Stand-in for the host game's net.minecraft.world.level.WorldGenLevel: only the members this project calls.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();

    default boolean ensureCanWrite(net.minecraft.core.BlockPos pos) { return true; }
}
