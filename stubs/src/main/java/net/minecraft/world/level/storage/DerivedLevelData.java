// Stand-in for the host game's net.minecraft.world.level.storage.DerivedLevelData: a secondary level's view of the overworld data (read-only).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

/**
 * Reads come from the wrapped overworld data, except level name, game type and hardcore, which
 * come from the world data; every setter discards its value.
 */
public class DerivedLevelData implements ServerLevelData {
    private final WorldData worldData;
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.worldData = worldData;
        this.wrapped = wrapped;
    }

    @Override public BlockPos getSpawnPos() { return wrapped.getSpawnPos(); }
    @Override public float getSpawnAngle() { return wrapped.getSpawnAngle(); }
    @Override public long getGameTime() { return wrapped.getGameTime(); }
    @Override public long getDayTime() { return wrapped.getDayTime(); }
    @Override public String getLevelName() { return worldData.getLevelName(); }
    @Override public boolean isThundering() { return wrapped.isThundering(); }
    @Override public boolean isRaining() { return wrapped.isRaining(); }
    @Override public GameType getGameType() { return worldData.getGameType(); }
    @Override public boolean isHardcore() { return worldData.isHardcore(); }
    @Override public boolean isInitialized() { return wrapped.isInitialized(); }
    @Override public void setSpawn(BlockPos pos, float angle) {}
    @Override public void setGameTime(long time) {}
    @Override public void setDayTime(long time) {}
    @Override public void setThundering(boolean thundering) {}
    @Override public void setRaining(boolean raining) {}
    @Override public void setInitialized(boolean initialized) {}
}
