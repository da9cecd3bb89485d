/*
 * Tells one client to start a starfield show centred on a block position and lasting until an end
 * time. On mod-bus payload registration, the packet type, codec and client handler are registered
 * for the play phase, server-to-client only. Server code calls send for each player who should see
 * the show. The codec writes the position and then the end time, and decoding reads them back in
 * that same order.
 */
package com.lanvera.useless.stretcher.network;

import com.lanvera.useless.stretcher.client.render.TwoIStarfieldEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "useless_stretcher", bus = EventBusSubscriber.Bus.MOD)
public final class TwoIStarfieldShowNetwork {
    private TwoIStarfieldShowNetwork() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        // The handler is called off the client main thread, so enqueueWork defers startShow onto
        // the main thread where render state can be changed.
        registrar.playToClient(Show.TYPE, Show.CODEC, (packet, context) ->
                context.enqueueWork(() ->
                        TwoIStarfieldEffects.startShow(packet.center(), packet.endTime())));
    }

    /**
     * Reaches only the given player; other players get nothing.
     */
    public static void send(ServerPlayer player, BlockPos center, long endTime) {
        PacketDistributor.sendToPlayer(player, new Show(center, endTime));
    }

    public record Show(BlockPos center, long endTime) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Show> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("useless_stretcher", "two_i_starfield_show"));
        static final StreamCodec<RegistryFriendlyByteBuf, Show> CODEC;

        static {
            CODEC = new StreamCodec<>() {
                @Override
                public Show decode(RegistryFriendlyByteBuf buffer) {
                    // Must mirror encode's order, position then long, or the fields are misread.
                    return new Show(buffer.readBlockPos(), buffer.readLong());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, Show value) {
                    buffer.writeBlockPos(value.center());
                    buffer.writeLong(value.endTime());
                }
            };
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
