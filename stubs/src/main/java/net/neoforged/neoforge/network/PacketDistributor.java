// Stand-in for the host game's net.neoforged.neoforge.network.PacketDistributor: sends payloads through the host's pluggable {@link #sink} (no-op until the host sets one).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    /** Where payloads go; the host installs a loopback between its client and server. */
    public interface Sink {
        void toServer(CustomPacketPayload payload);

        void toPlayer(ServerPlayer player, CustomPacketPayload payload);

        void toAllPlayers(CustomPacketPayload payload);
    }

    public static final Sink NO_OP = new Sink() {
        @Override
        public void toServer(CustomPacketPayload payload) {
        }

        @Override
        public void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        }

        @Override
        public void toAllPlayers(CustomPacketPayload payload) {
        }
    };

    public static volatile Sink sink = NO_OP;

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink.toServer(payload);
        for (CustomPacketPayload p : payloads) sink.toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink.toPlayer(player, payload);
        for (CustomPacketPayload p : payloads) sink.toPlayer(player, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink.toAllPlayers(payload);
        for (CustomPacketPayload p : payloads) sink.toAllPlayers(p);
    }
}
