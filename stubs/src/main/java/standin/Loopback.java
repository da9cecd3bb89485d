// Stand-in host: the loopback network between the stand-in client and the server. Every payload is encoded
// with its registered StreamCodec, decoded again and handed to the handler of the other side, with that
// side's player, at once on the calling thread (client and server share it). Sent payloads are logged for `dump`.
package standin;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Loopback implements PacketDistributor.Sink {
    private final Host host;
    /** The payloads sent since the last {@link #takeLog()}, one line each. */
    private final List<String> log = new ArrayList<>();

    public Loopback(Host host) {
        this.host = host;
    }

    /** Installs this loopback as the distributor's sink and as the player's connection's payload sink. */
    public void connect(ServerPlayer player) {
        PacketDistributor.sink = this;
        player.connection.payloadSink = payload -> toClient(player, payload);
        player.connection.packetSink = packet -> {
            if (player == host.player) host.client.handle(packet);
        };
    }

    @Override
    public void toServer(CustomPacketPayload payload) {
        ServerPlayer player = host.player;
        if (player == null || host.server == null || host.server.isStopped()) return;
        CustomPacketPayload received = carry(payload, PacketFlow.SERVERBOUND);
        entry(payload).handle(received, new Context(player, PacketFlow.SERVERBOUND));
    }

    @Override
    public void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection != null) player.connection.send(payload);
    }

    @Override
    public void toAllPlayers(CustomPacketPayload payload) {
        if (host.server != null) for (ServerPlayer player : host.server.getPlayerList().getPlayers()) toPlayer(player, payload);
    }

    /** A payload the player's connection sent: to the stand-in client when it is the host's player. */
    private void toClient(ServerPlayer player, CustomPacketPayload payload) {
        if (player != host.player) return;
        CustomPacketPayload received = carry(payload, PacketFlow.CLIENTBOUND);
        Player local = Minecraft.getInstance().player;
        if (local != null) entry(payload).handle(received, new Context(local, PacketFlow.CLIENTBOUND));
    }

    private static PayloadRegistrar.Entry entry(CustomPacketPayload payload) {
        PayloadRegistrar.Entry entry = PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        return entry;
    }

    /** Encodes and decodes the payload with its codec, as the connection would, and logs it. */
    private CustomPacketPayload carry(CustomPacketPayload payload, PacketFlow flow) {
        PayloadRegistrar.Entry entry = entry(payload);
        boolean allowed = flow == PacketFlow.SERVERBOUND ? entry.direction().toServer() : entry.direction().toClient();
        if (!allowed) throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + flow);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), host.server.registryAccess());
        entry.encode(buf, payload);
        synchronized (log) {
            log.add((flow == PacketFlow.SERVERBOUND ? "to server " : "to client ") + payload.type().id() + " ("
                    + buf.readableBytes() + " bytes) " + payload);
        }
        return entry.decode(buf);
    }

    /** The payload lines logged since the last call. */
    public List<String> takeLog() {
        synchronized (log) {
            List<String> out = List.copyOf(log);
            log.clear();
            return out;
        }
    }

    /** What a handler sees: the receiving side's player and the flow; work runs on that side's thread. */
    private final class Context implements IPayloadContext {
        private final Player player;
        private final PacketFlow flow;

        Context(Player player, PacketFlow flow) {
            this.player = player;
            this.flow = flow;
        }

        @Override
        public Player player() { return player; }

        @Override
        public PacketFlow flow() { return flow; }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            if (flow == PacketFlow.SERVERBOUND) return host.server.submit(task);
            Minecraft.getInstance().execute(task);
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            if (flow == PacketFlow.SERVERBOUND) toPlayer((ServerPlayer) player, payload);
            else toServer(payload);
        }

        @Override
        public void disconnect(Component reason) {
            host.out.println("Disconnected: " + reason.getString());
            if (host.player != null && host.player.connection != null) host.player.connection.disconnect(reason);
        }
    }
}
