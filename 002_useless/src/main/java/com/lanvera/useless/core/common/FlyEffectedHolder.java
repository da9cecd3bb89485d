package com.lanvera.useless.core.common;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Players whose flight was granted by a beef tool, so it can be taken back when the tool goes.
 */
public final class FlyEffectedHolder {
    private static final Set<UUID> PLAYERS = ConcurrentHashMap.newKeySet();

    private FlyEffectedHolder() {
    }

    public static boolean contains(Player player) {
        return player != null && PLAYERS.contains(player.getUUID());
    }

    public static void add(Player player) {
        PLAYERS.add(player.getUUID());
    }

    public static void remove(Player player) {
        PLAYERS.remove(player.getUUID());
    }
}
