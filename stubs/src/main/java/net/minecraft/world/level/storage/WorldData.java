// Stand-in for the host game's net.minecraft.world.level.storage.WorldData: the save's world-wide data.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameType;

public interface WorldData {
    boolean isDebugWorld();

    ServerLevelData overworldData();

    String getLevelName();

    GameType getGameType();

    void setGameType(GameType type);

    boolean isHardcore();

    /** The world seed (the real game keeps it in worldGenOptions()). */
    long getSeed();
}
