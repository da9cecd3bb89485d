// Stand-in for the host game's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection.
// Packets and payloads sent to the player are kept in order (sentPackets, sentPayloads) and handed to payloadSink if set.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    protected final MinecraftServer server;
    public final List<Packet<?>> sentPackets = new CopyOnWriteArrayList<>();
    public final List<CustomPacketPayload> sentPayloads = new CopyOnWriteArrayList<>();
    /** Host hook: where payloads for this player's client go (the loopback). */
    public Consumer<CustomPacketPayload> payloadSink;
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() { return player; }

    public void tick() { player.doTick(); }

    /** Host hook: where packets for this player's client go (the stand-in client). */
    public Consumer<Packet<?>> packetSink;

    public void send(Packet<?> packet) {
        sentPackets.add(packet);
        if (packetSink != null) packetSink.accept(packet);
    }

    public void send(CustomPacketPayload payload) {
        sentPayloads.add(payload);
        if (payloadSink != null) payloadSink.accept(payload);
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) { player.absMoveTo(x, y, z, yRot, xRot); }

    public void disconnect(Component reason) { this.disconnectReason = reason; }

    public Component getDisconnectReason() { return disconnectReason; }

    public int latency() { return 0; }
}
