// Stand-in for the host game's net.minecraft.world.level.storage.LevelResource: a named place inside a save folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    public static final LevelResource PLAYER_ADVANCEMENTS_DIR = new LevelResource("advancements");
    public static final LevelResource PLAYER_STATS_DIR = new LevelResource("stats");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
    public static final LevelResource LEVEL_DATA_FILE = new LevelResource("level.dat");
    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    /**
     * Public here, unlike the game, where this constructor is private.
     */
    public LevelResource(String id) { this.id = id; }

    public String getId() { return id; }

    @Override
    public String toString() { return "/" + id; }
}
