package com.lanvera.useless.stretcher.network;

import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisTableData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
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
    /** Markers sent in one payload at most; a player with more sees the first ones. */
    static final int MAX_MARKERS = 1024;

    private ApotheosisNetwork() {
    }

    static void register(PayloadRegistrar registrar) {
        registrar.playToClient(Markers.TYPE, Markers.CODEC, (payload, context) -> context.enqueueWork(() ->
                ClientStateReceiver.handleApotheosisMarkers(payload.markers())));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && StretcherConfig.enableApotheosisCompat()) {
            sendMarkers(player);
        }
    }

    public static void sendMarkers(ServerPlayer player) {
        List<ApotheosisTableData.Key> markers = ApotheosisTableData.get(player.getServer()).markers(player.getUUID());
        PacketDistributor.sendToPlayer(player, new Markers(List.copyOf(
                markers.size() > MAX_MARKERS ? markers.subList(0, MAX_MARKERS) : markers)));
    }

    public record Markers(List<ApotheosisTableData.Key> markers) implements CustomPacketPayload {
        static final Type<Markers> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "useless_stretcher", "apotheosis_markers"));
        static final StreamCodec<RegistryFriendlyByteBuf, Markers> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.markers.size());
            for (ApotheosisTableData.Key key : payload.markers) {
                buffer.writeUtf(key.dimension().toString(), 256);
                buffer.writeBlockPos(key.pos());
            }
        }, buffer -> {
            int size = buffer.readVarInt();
            if (size < 0 || size > MAX_MARKERS) throw new IllegalArgumentException("Invalid marker count");
            List<ApotheosisTableData.Key> markers = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                String dimension = buffer.readUtf(256);
                BlockPos pos = buffer.readBlockPos();
                ResourceLocation id = ResourceLocation.tryParse(dimension);
                if (id != null) markers.add(new ApotheosisTableData.Key(id, pos));
            }
            return new Markers(List.copyOf(markers));
        });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
