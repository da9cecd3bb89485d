/*
 * Defines the capsule payloads: Request travels client to server, while State and Complete travel
 * server to client. Each has its own hand-written StreamCodec and payload type id. register also
 * registers CapsuleVariantNetwork's payloads, and every handler defers its work to the main thread
 * through enqueueWork. The server handler validates the request, checks the held item and
 * rate-limits per player before calling NativeCapsules.request. The static helpers build payloads
 * and send them through PacketDistributor, and the shorter overloads fill the instance fields with
 * zeros.
 */
package com.lanvera.useless.stretcher.network;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.stretcher.content.capsule.NativeCapsules;
import com.lanvera.useless.stretcher.content.item.DimensionCapsuleItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class CapsuleNetwork {
    private CapsuleNetwork() {
    }

    public static void register(PayloadRegistrar registrar) {
        CapsuleVariantNetwork.register(registrar);
        registrar.playToClient(Complete.TYPE, Complete.CODEC, (payload, context) -> context.enqueueWork(() ->
                ClientStateReceiver.handleCapsuleReady(payload)));
        registrar.playToServer(Request.TYPE, Request.CODEC, (payload, context) -> context.enqueueWork(() -> {
            // Drops, without any reply, packets from non-players and packets with fields out of
            // range. action and side must each be 0 to 3, and instanceId must not be negative.
            if (!(context.player() instanceof ServerPlayer player)
                    || payload.action < 0 || payload.action > 3 || payload.side < 0 || payload.side > 3
                    || payload.instanceId < 0) {
                return;
            }
            // The offhand flag picks which hand to check. The request is ignored unless that hand
            // holds a dimension capsule.
            ItemStack stack = player.getItemInHand(payload.offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            if (!DimensionCapsuleItem.is(stack)) {
                return;
            }
            // The rate limit is kept in the player's persistent data. For example, with a stored
            // tick of 100 and a current tick of 103, the gap is 3, which is under 4, so the
            // request is dropped. A missing key reads as 0, so requests in server ticks 0 to 3 are
            // dropped too. A stored tick above the current count never blocks.
            long gameTime = player.getServer().getTickCount();
            long last = player.getPersistentData().getLong("capsule_request_tick");
            if (gameTime >= last && gameTime - last < 4) {
                return;
            }
            // The tick is stored before the identifier checks, so a malformed request still counts
            // toward the limit.
            player.getPersistentData().putLong("capsule_request_tick", gameTime);
            // Only act on well-formed identifiers.
            if (ResourceLocation.tryParse(payload.id) == null || ResourceLocation.tryParse(payload.dimension) == null) {
                return;
            }
            try {
                NativeCapsules.request(player, payload.id, payload.dimension, payload.action, payload.side,
                        payload.instanceId);
            } catch (RuntimeException throwable) {
                // A runtime failure is logged and answered with a "failed" State that has zero
                // progress, no pixels and instance 0.
                LogUtils.getLogger().error("Capsule request failed for {}", payload.id, throwable);
                state(player, payload.id, payload.dimension, "failed", 0, new int[0], 0, 0, 0);
            }
        }));
        registrar.playToClient(State.TYPE, State.CODEC, (payload, context) -> context.enqueueWork(() ->
                ClientStateReceiver.handleNativeCapsule(payload)));
    }

    /**
     * Client-side senders. The five-argument form sends instanceId 0.
     */
    public static void request(String id, String dimension, int action, int side, boolean offhand) {
        PacketDistributor.sendToServer(new Request(id, dimension, action, side, offhand));
    }

    public static void request(String id, String dimension, int action, int side, boolean offhand, int instanceId) {
        PacketDistributor.sendToServer(new Request(id, dimension, action, side, offhand, instanceId));
    }

    /**
     * Shorthand that sends instance 0, with zero instance count and zero origin.
     */
    public static void state(ServerPlayer player, String id, String dimension, String phase, int progress,
                             int[] pixels, int sx, int sy, int sz) {
        state(player, id, dimension, 0, phase, progress, pixels, sx, sy, sz);
    }

    public static void complete(ServerPlayer player, String id, String dimension, int instanceId) {
        PacketDistributor.sendToPlayer(player, new Complete(id, dimension, instanceId));
    }

    public static void state(ServerPlayer player, String id, String dimension, int instanceId, String phase,
                             int progress, int[] pixels, int sx, int sy, int sz) {
        state(player, id, dimension, instanceId, 0, 0, 0, phase, progress, pixels, sx, sy, sz);
    }

    public static void state(ServerPlayer player, String id, String dimension, int instanceId, int instanceCount,
                             int originX, int originZ, String phase, int progress,
                             int[] pixels, int sx, int sy, int sz) {
        // The payload gets its own copy of the pixel array, so the caller may change its array
        // afterwards. The State decoder accepts only 0 or 4096 pixels, so callers must pass one of
        // those lengths.
        PacketDistributor.sendToPlayer(player, new State(id, dimension, instanceId, instanceCount, originX, originZ,
                phase, progress, pixels.clone(), sx, sy, sz));
    }

    public record Complete(String id, String dimension, int instanceId) implements CustomPacketPayload {
        static final Type<Complete> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "useless_stretcher", "capsule_complete"));
        /**
         * Strings are capped at 256 characters on both write and read, so a longer id makes
         * encoding fail.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Complete> CODEC = StreamCodec.of(
                (buffer, payload) -> {
                    buffer.writeUtf(payload.id, 256);
                    buffer.writeUtf(payload.dimension, 256);
                    buffer.writeVarInt(payload.instanceId);
                },
                buffer -> new Complete(buffer.readUtf(256), buffer.readUtf(256), buffer.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Request(String id, String dimension, int action, int side, boolean offhand, int instanceId) implements CustomPacketPayload {
        static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "useless_stretcher", "native_capsule_request"));
        /**
         * The writer's field order must match the reader exactly: id, dimension, action, side,
         * offhand, then instanceId.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(
                (buffer, payload) -> {
                    buffer.writeUtf(payload.id, 256);
                    buffer.writeUtf(payload.dimension, 256);
                    buffer.writeVarInt(payload.action);
                    buffer.writeVarInt(payload.side);
                    buffer.writeBoolean(payload.offhand);
                    buffer.writeVarInt(payload.instanceId);
                },
                buffer -> new Request(buffer.readUtf(256), buffer.readUtf(256), buffer.readVarInt(),
                        buffer.readVarInt(), buffer.readBoolean(), buffer.readVarInt()));

        /**
         * Used by the five-argument request helper, with instanceId set to 0.
         */
        public Request(String id, String dimension, int action, int side, boolean offhand) {
            this(id, dimension, action, side, offhand, 0);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record State(String id, String dimension, int instanceId, int instanceCount, int originX, int originZ,
                        String phase, int progress, int[] pixels, int sx, int sy, int sz)
            implements CustomPacketPayload {
        static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "useless_stretcher", "native_capsule_state"));
        /**
         * phase is limited to 32 characters. The pixels are written as a VarInt count followed by
         * four-byte ints, then sx, sy and sz.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
                (buffer, payload) -> {
                    buffer.writeUtf(payload.id, 256);
                    buffer.writeUtf(payload.dimension, 256);
                    buffer.writeVarInt(payload.instanceId);
                    buffer.writeVarInt(payload.instanceCount);
                    buffer.writeVarInt(payload.originX);
                    buffer.writeVarInt(payload.originZ);
                    buffer.writeUtf(payload.phase, 32);
                    buffer.writeVarInt(payload.progress);
                    buffer.writeVarInt(payload.pixels.length);
                    for (int pixel : payload.pixels) {
                        buffer.writeInt(pixel);
                    }
                    buffer.writeVarInt(payload.sx);
                    buffer.writeVarInt(payload.sy);
                    buffer.writeVarInt(payload.sz);
                },
                buffer -> {
                    String id = buffer.readUtf(256);
                    String dimension = buffer.readUtf(256);
                    int instanceId = buffer.readVarInt();
                    int instanceCount = buffer.readVarInt();
                    int originX = buffer.readVarInt();
                    int originZ = buffer.readVarInt();
                    String phase = buffer.readUtf(32);
                    int progress = buffer.readVarInt();
                    int length = buffer.readVarInt();
                    // Only an empty map or exactly 4096 pixels is accepted. Any other count throws
                    // before the array is allocated, so a bad length cannot cause a huge
                    // allocation.
                    if (length != 0 && length != 4096) {
                        throw new IllegalArgumentException("Invalid capsule map size");
                    }
                    int[] pixels = new int[length];
                    for (int index = 0; index < length; index++) {
                        pixels[index] = buffer.readInt();
                    }
                    // sx, sy and sz are read as constructor arguments. Java evaluates arguments
                    // left to right, so they are read in written order.
                    return new State(id, dimension, instanceId, instanceCount, originX, originZ, phase, progress,
                            pixels, buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt());
                });

        /**
         * Short form with instanceId, instanceCount and both origin values set to zero.
         */
        public State(String id, String dimension, String phase, int progress, int[] pixels, int sx, int sy, int sz) {
            this(id, dimension, 0, 0, 0, 0, phase, progress, pixels, sx, sy, sz);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
