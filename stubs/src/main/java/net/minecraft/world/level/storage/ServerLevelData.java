// Stand-in for the host game's net.minecraft.world.level.storage.ServerLevelData: the server-side level data.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameType;

public interface ServerLevelData extends WritableLevelData {
    String getLevelName();

    void setThundering(boolean thundering);

    void setGameTime(long time);

    void setDayTime(long time);

    GameType getGameType();

    boolean isInitialized();

    void setInitialized(boolean initialized);
}
