// Stand-in for the host game's net.minecraft.world.level.storage.PrimaryLevelData: the overworld's data, saved as level.dat NBT.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.GameType;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    private final String levelName;
    private GameType gameType;
    private boolean hardcore;
    private BlockPos spawnPos = BlockPos.ZERO;
    private float spawnAngle;
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private boolean initialized;
    private long seed;

    /** Host-facing: a fresh world with this name and default game type. */
    public PrimaryLevelData(String levelName, GameType gameType) {
        this.levelName = levelName;
        this.gameType = gameType;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("LevelName", levelName);
        tag.putInt("GameType", gameType.getId());
        tag.putBoolean("hardcore", hardcore);
        // The spawn is packed into one long here, whereas the game's level.dat keeps SpawnX,
        // SpawnY and SpawnZ as separate ints.
        tag.putLong("SpawnPos", spawnPos.asLong());
        tag.putFloat("SpawnAngle", spawnAngle);
        tag.putLong("Time", gameTime);
        tag.putLong("DayTime", dayTime);
        tag.putBoolean("raining", raining);
        tag.putBoolean("thundering", thundering);
        tag.putBoolean("initialized", initialized);
        // The seed sits at the top level of the tag here; the game stores it inside the world
        // generation settings.
        tag.putLong("Seed", seed);
        return tag;
    }

    public static PrimaryLevelData load(CompoundTag tag) {
        PrimaryLevelData data = new PrimaryLevelData(tag.getString("LevelName"), GameType.byId(tag.getInt("GameType")));
        data.hardcore = tag.getBoolean("hardcore");
        data.spawnPos = BlockPos.of(tag.getLong("SpawnPos"));
        data.spawnAngle = tag.getFloat("SpawnAngle");
        data.gameTime = tag.getLong("Time");
        data.dayTime = tag.getLong("DayTime");
        data.raining = tag.getBoolean("raining");
        data.thundering = tag.getBoolean("thundering");
        data.initialized = tag.getBoolean("initialized");
        data.seed = tag.getLong("Seed");
        return data;
    }

    @Override public boolean isDebugWorld() { return false; }
    @Override public long getSeed() { return seed; }
    public void setSeed(long seed) { this.seed = seed; }
    @Override public ServerLevelData overworldData() { return this; }
    @Override public String getLevelName() { return levelName; }
    @Override public GameType getGameType() { return gameType; }
    @Override public void setGameType(GameType type) { this.gameType = type; }
    @Override public boolean isHardcore() { return hardcore; }
    @Override public BlockPos getSpawnPos() { return spawnPos; }
    @Override public float getSpawnAngle() { return spawnAngle; }
    @Override public void setSpawn(BlockPos pos, float angle) { spawnPos = pos.immutable(); spawnAngle = angle; }
    @Override public long getGameTime() { return gameTime; }
    @Override public long getDayTime() { return dayTime; }
    @Override public void setGameTime(long time) { gameTime = time; }
    @Override public void setDayTime(long time) { dayTime = time; }
    @Override public boolean isThundering() { return thundering; }
    @Override public void setThundering(boolean thundering) { this.thundering = thundering; }
    @Override public boolean isRaining() { return raining; }
    @Override public void setRaining(boolean raining) { this.raining = raining; }
    @Override public boolean isInitialized() { return initialized; }
    @Override public void setInitialized(boolean initialized) { this.initialized = initialized; }
}
