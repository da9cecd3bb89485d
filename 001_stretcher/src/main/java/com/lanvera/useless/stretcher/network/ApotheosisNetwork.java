/*
 * The server reads the player's marker keys from ApotheosisTableData and sends them as one Markers
 * payload. On the client, the registered handler passes the decoded list to ClientStateReceiver,
 * which replaces whatever list it held. Registration goes through Network.register, which shares
 * its versioned registrar.
 */
package com.lanvera.useless.stretcher.network;

import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisTableData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Tells a player which enchanting tables they have marked with the staff: at login while the
 * compat is on, and whenever a mark is added or removed.
 */
@EventBusSubscriber(modid = "useless_stretcher")
public final class ApotheosisNetwork {
    private ApotheosisNetwork() {
    }

    static void register(PayloadRegistrar registrar) {
        // enqueueWork moves the handler off the network thread onto the client main thread.
        registrar.playToClient(Markers.TYPE, Markers.CODEC, (payload, context) -> context.enqueueWork(() ->
                ClientStateReceiver.handleApotheosisMarkers(payload.markers())));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // The compat flag gates only this login send; sendMarkers itself does not check it.
        if (event.getEntity() instanceof ServerPlayer player && StretcherConfig.enableApotheosisCompat()) {
            sendMarkers(player);
        }
    }

    public static void sendMarkers(ServerPlayer player) {
        // List.copyOf makes an unmodifiable snapshot of the stored markers at send time.
        PacketDistributor.sendToPlayer(player, new Markers(List.copyOf(
                ApotheosisTableData.get(player.getServer()).markers(player.getUUID()))));
    }

    public record Markers(List<ApotheosisTableData.Key> markers) implements CustomPacketPayload {
        static final Type<Markers> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "useless_stretcher", "apotheosis_markers"));
        /**
         * Wire layout: a varint count, then for each key the dimension id as a string of at most
         * 256 characters, followed by its packed block position.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Markers> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.markers.size());
            for (ApotheosisTableData.Key key : payload.markers) {
                buffer.writeUtf(key.dimension().toString(), 256);
                buffer.writeBlockPos(key.pos());
            }
        }, buffer -> {
            // The count from the wire only sizes the list; keys are read back in the order they
            // were written.
            int size = buffer.readVarInt();
            List<ApotheosisTableData.Key> markers = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                markers.add(new ApotheosisTableData.Key(ResourceLocation.parse(buffer.readUtf(256)), buffer.readBlockPos()));
            }
            // Hands the client an unmodifiable list.
            return new Markers(List.copyOf(markers));
        });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
