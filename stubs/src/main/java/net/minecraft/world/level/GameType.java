// Stand-in for the host game's net.minecraft.world.level.GameType: the game modes.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

public enum GameType {
    SURVIVAL(0, "survival"),
    CREATIVE(1, "creative"),
    ADVENTURE(2, "adventure"),
    SPECTATOR(3, "spectator");

    public static final GameType DEFAULT_MODE = SURVIVAL;
    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public String getSerializedName() { return name; }

    public Component getLongDisplayName() { return Component.translatable("gameMode." + name); }

    public Component getShortDisplayName() { return Component.translatable("selectWorld.gameMode." + name); }

    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }

    public boolean isCreative() { return this == CREATIVE; }

    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }

    public static GameType byId(int id) { return byNullableId(id) == null ? DEFAULT_MODE : byNullableId(id); }

    /**
     * Any id with no matching mode gives null in this stub; the game gives null only for -1 and
     * sends other unknown ids through byId, which yields survival.
     */
    @Nullable
    public static GameType byNullableId(int id) {
        for (GameType type : values()) if (type.id == id) return type;
        return null;
    }

    public static GameType byName(String name) { return byName(name, SURVIVAL); }

    @Nullable
    public static GameType byName(String name, @Nullable GameType fallback) {
        for (GameType type : values()) if (type.name.equals(name)) return type;
        return fallback;
    }
}
