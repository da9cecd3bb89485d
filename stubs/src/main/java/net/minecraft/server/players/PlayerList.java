// Stand-in for the host game's net.minecraft.server.players.PlayerList: the players online and the operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    /** Host hook: a player joins (the launcher posts the login event). */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        server.getProfileCache().add(player.getGameProfile());
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) { return playersByUUID.get(id); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public int getPlayerCount() { return players.size(); }

    /**
     * Fixed at 8 in this stub. The game's list returns the player limit it was built with from the
     * server settings.
     */
    public int getMaxPlayers() { return 8; }

    public String[] getPlayerNamesArray() { return players.stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new); }

    /**
     * Only records the id here. The game's list also stores a permission level in its ops list and
     * resends the player's command permissions.
     */
    public void op(GameProfile profile) { ops.add(profile.getId()); }

    public void deop(GameProfile profile) { ops.remove(profile.getId()); }

    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    public void broadcastSystemMessage(Component message, boolean overlay) { broadcastSystemMessage(message, player -> message, overlay); }

    public void broadcastSystemMessage(Component message, Function<ServerPlayer, Component> playerMessage, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) {
            Component text = playerMessage.apply(player);
            if (text != null) player.sendSystemMessage(text, overlay);
        }
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer player : players) if (player.connection != null) player.connection.send(packet);
    }

    public void broadcastAll(Packet<?> packet, ResourceKey<Level> dimension) {
        for (ServerPlayer player : players) {
            if (player.connection != null && player.level().dimension() == dimension) player.connection.send(packet);
        }
    }
}
