/*
 * Carries capsule-variant traffic between client and server: a Request packet goes from client to
 * server, and a State packet goes from server to client, with registration for both. The client
 * sends requests through request. The server handler checks the action, side, tokens, resource
 * locations and that the chosen hand holds a dimension capsule. It then applies a per-action rate
 * limit kept in the player's persistent data and passes the request to CapsuleVariants.request,
 * sending a "failed" State if that throws. Incoming State packets go to ClientStateReceiver on the
 * main thread, after the decoder has rejected out-of-range progress, counts, sizes and tokens.
 */
package com.lanvera.useless.stretcher.network;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.stretcher.content.capsule.CapsuleVariants;
import com.lanvera.useless.stretcher.content.item.DimensionCapsuleItem;

import java.util.ArrayList;
import java.util.List;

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

public final class CapsuleVariantNetwork {
    /**
     * The action codes run contiguously from QUERY to GENERATE, and the server handler accepts
     * exactly that range with one bounds test, so a new action beyond GENERATE also needs that
     * check widened.
     */
    public static final int QUERY = 0;
    public static final int CONTINUE = 1;
    public static final int PAUSE = 2;
    public static final int GENERATE = 3;
    /**
     * Caps the entries in a State; the State decoder and the State compact constructor both
     * enforce it.
     */
    public static final int MAX_CANDIDATES = 32;

    private CapsuleVariantNetwork() {
    }

    /**
     * Accepts only strings of exactly 64 lowercase hex digits. Sixty-four 'a' characters pass, an
     * uppercase 'A' anywhere fails, and the empty string fails, so callers that allow "no
     * candidate" test isEmpty before calling this.
     */
    public static boolean validToken(String token) {
        if (token.length() != 64) return false;
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if ((c < '0' || c > '9') && (c < 'a' || c > 'f')) return false;
        }
        return true;
    }

    /**
     * Registers both payload types with their codecs and handlers, and must run during payload
     * registration for the packets to be sendable.
     */
    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(
                Request.TYPE,
                Request.CODEC,
                (request, context) -> context.enqueueWork(() -> {
                    // The handler body runs on the main thread through enqueueWork, and anything
                    // whose sender is not a ServerPlayer is dropped.
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    // candidateId may be empty for every action except GENERATE, which requires a
                    // well-formed token. A non-empty candidateId must be a valid token for any
                    // action, side must be 0 to 3, and parentInstanceId cannot be negative.
                    if (request.action < CapsuleVariantNetwork.QUERY
                            || request.action > CapsuleVariantNetwork.GENERATE
                            || request.side < 0 || request.side > 3
                            || request.parentInstanceId < 0
                            || (!request.candidateId.isEmpty() && !CapsuleVariantNetwork.validToken(request.candidateId))
                            || request.action == CapsuleVariantNetwork.GENERATE && !CapsuleVariantNetwork.validToken(request.candidateId)) {
                        return;
                    }
                    // tryParse returns null for malformed identifiers, so requests naming an
                    // unparseable id or dimension are silently ignored.
                    if (ResourceLocation.tryParse(request.id) == null || ResourceLocation.tryParse(request.dimension) == null) {
                        return;
                    }
                    // The offhand flag picks which hand must hold the capsule, and a request whose
                    // hand holds anything else is dropped.
                    ItemStack stack = player.getItemInHand(request.offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
                    if (!DimensionCapsuleItem.is(stack)) {
                        return;
                    }
                    // Per-action rate limit: ignore requests arriving within 4 ticks of the previous one.
                    long now = player.getServer().getTickCount();
                    // Each action has its own key, so the actions are throttled independently. A
                    // QUERY at tick 100 and a CONTINUE at tick 101 both pass, while a second QUERY
                    // at tick 103 is dropped (103 - 100 = 3) and one at tick 104 is accepted.
                    String limitKey = "capsule_variant_request_tick_" + request.action;
                    long previous = player.getPersistentData().getLong(limitKey);
                    // The contains test is needed because getLong yields 0 for a missing key,
                    // which would wrongly block a first request made in ticks 0 to 3. If now is
                    // below the stored tick, the request passes and the stamp is overwritten.
                    if (player.getPersistentData().contains(limitKey) && now >= previous && now - previous < 4L) {
                        return;
                    }
                    // The stamp is written before the work runs, so a request that throws still
                    // counts toward the limit.
                    player.getPersistentData().putLong(limitKey, now);
                    try {
                        CapsuleVariants.request(
                                player,
                                request.id,
                                request.dimension,
                                request.action,
                                request.candidateId,
                                request.offhand,
                                request.parentInstanceId,
                                request.side
                        );
                    } catch (RuntimeException failure) {
                        // Failures are logged with the requested id, and the player still receives
                        // a state so the client is not left waiting.
                        LogUtils.getLogger().error("Capsule variant request failed for {}", request.id, failure);
                        // The fallback state uses zero progress, a round limit of 256 (the highest
                        // the decoder accepts), empty entries and preview, and -1, the lowest
                        // instance value the decoder allows.
                        state(player, new State(
                                request.id,
                                request.dimension,
                                "failed",
                                0,
                                0,
                                256,
                                List.of(),
                                "",
                                new int[0],
                                -1
                        ));
                    }
                })
        );
        // Client-bound states are also queued onto the main thread before reaching the client
        // receiver.
        registrar.playToClient(
                State.TYPE,
                State.CODEC,
                (state, context) -> context.enqueueWork(() -> ClientStateReceiver.handleCapsuleVariants(state))
        );
    }

    /**
     * Does no checking of its own; every field is validated on the server when the packet arrives.
     */
    public static void request(
            String id,
            String dimension,
            int action,
            String candidateId,
            boolean offhand,
            int parentInstanceId,
            int side
    ) {
        PacketDistributor.sendToServer(new Request(id, dimension, action, candidateId, offhand, parentInstanceId, side));
    }

    /**
     * Sends one State to a single player.
     */
    public static void state(ServerPlayer player, State state) {
        PacketDistributor.sendToPlayer(player, state);
    }

    public record Request(
            String id,
            String dimension,
            int action,
            String candidateId,
            boolean offhand,
            int parentInstanceId,
            int side
    ) implements CustomPacketPayload {
        static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "useless_stretcher",
                "capsule_variant_request"
        ));
        /**
         * Writer and reader must keep the same field order. The string limits bound the encoded
         * length on both sides, and the 64 limit on candidateId matches the token length.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(
                (buf, request) -> {
                    buf.writeUtf(request.id, 256);
                    buf.writeUtf(request.dimension, 256);
                    buf.writeVarInt(request.action);
                    buf.writeUtf(request.candidateId, 64);
                    buf.writeBoolean(request.offhand);
                    buf.writeVarInt(request.parentInstanceId);
                    buf.writeVarInt(request.side);
                },
                buf -> new Request(
                        buf.readUtf(256),
                        buf.readUtf(256),
                        buf.readVarInt(),
                        buf.readUtf(64),
                        buf.readBoolean(),
                        buf.readVarInt(),
                        buf.readVarInt()
                )
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record State(
            String id,
            String dimension,
            String phase,
            int checked,
            int roundStart,
            int roundLimit,
            List<Entry> entries,
            String selectedCandidateId,
            int[] preview,
            int generatedInstanceId
    ) implements CustomPacketPayload {
        static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "useless_stretcher",
                "capsule_variant_state"
        ));
        /**
         * Encodes the entries as a count followed by their fields in order, then the selected
         * token, the preview length with its colors, and the instance id.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
                (buf, state) -> {
                    buf.writeUtf(state.id, 256);
                    buf.writeUtf(state.dimension, 256);
                    buf.writeUtf(state.phase, 32);
                    buf.writeVarInt(state.checked);
                    buf.writeVarInt(state.roundStart);
                    buf.writeVarInt(state.roundLimit);
                    buf.writeVarInt(state.entries.size());
                    for (Entry e : state.entries) {
                        buf.writeUtf(e.candidateId, 64);
                        buf.writeUtf(e.family, 256);
                        buf.writeUtf(e.template, 256);
                        buf.writeVarInt(e.sx);
                        buf.writeVarInt(e.sy);
                        buf.writeVarInt(e.sz);
                        buf.writeVarInt(e.pieces);
                    }
                    buf.writeUtf(state.selectedCandidateId, 64);
                    buf.writeVarInt(state.preview.length);
                    // Preview colors go out as fixed four-byte ints rather than varints, and the
                    // reader uses readInt to match.
                    for (int color : state.preview) buf.writeInt(color);
                    buf.writeVarInt(state.generatedInstanceId);
                },
                buf -> {
                    String id = buf.readUtf(256);
                    String dimension = buf.readUtf(256);
                    String phase = buf.readUtf(32);
                    int checked = buf.readVarInt();
                    int roundStart = buf.readVarInt();
                    int roundLimit = buf.readVarInt();
                    // Progress must satisfy 0 <= roundStart <= checked and 0 <= roundLimit <= 256.
                    // For example, checked 10 with roundStart 12 throws, which rejects the whole
                    // packet.
                    if (checked < 0 || roundStart < 0 || roundStart > checked || roundLimit < 0 || roundLimit > 256) {
                        throw new IllegalArgumentException("Invalid candidate search progress");
                    }
                    int count = buf.readVarInt();
                    // The count is checked before the list is allocated, so a forged large count
                    // cannot size the list beyond MAX_CANDIDATES.
                    if (count < 0 || count > CapsuleVariantNetwork.MAX_CANDIDATES) {
                        throw new IllegalArgumentException("Invalid candidate count");
                    }
                    List<Entry> entries = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        String token = buf.readUtf(64);
                        String family = buf.readUtf(256);
                        String template = buf.readUtf(256);
                        int sx = buf.readVarInt();
                        int sy = buf.readVarInt();
                        int sz = buf.readVarInt();
                        int pieces = buf.readVarInt();
                        // Each entry needs a valid token, each dimension between 0 and 65536, and
                        // a piece count between 0 and 250000.
                        if (!CapsuleVariantNetwork.validToken(token)
                                || sx < 0 || sy < 0 || sz < 0
                                || sx > 65536 || sy > 65536 || sz > 65536
                                || pieces < 0 || pieces > 250000) {
                            throw new IllegalArgumentException("Invalid candidate metadata");
                        }
                        entries.add(new Entry(token, family, template, sx, sy, sz, pieces));
                    }
                    String selected = buf.readUtf(64);
                    if (!selected.isEmpty() && !CapsuleVariantNetwork.validToken(selected)) {
                        throw new IllegalArgumentException("Invalid selected candidate");
                    }
                    int pixels = buf.readVarInt();
                    // A preview is either absent (0) or exactly 4096 values, the same rule the
                    // compact constructor applies.
                    if (pixels != 0 && pixels != 4096) {
                        throw new IllegalArgumentException("Invalid candidate preview size");
                    }
                    int[] preview = new int[pixels];
                    for (int i = 0; i < pixels; i++) preview[i] = buf.readInt();
                    int instance = buf.readVarInt();
                    // Instance ids below -1 are rejected; -1 and any non-negative value pass.
                    if (instance < -1) throw new IllegalArgumentException("Invalid generated instance");
                    return new State(id, dimension, phase, checked, roundStart, roundLimit, entries, selected, preview, instance);
                }
        );

        /**
         * Repeats the count and preview-size checks so that states built on the server obey the
         * same limits the decoder enforces. List.copyOf also throws on null entries.
         */
        public State {
            if (entries.size() > MAX_CANDIDATES) throw new IllegalArgumentException("Too many capsule candidates");
            if (preview.length != 0 && preview.length != 4096) {
                throw new IllegalArgumentException("Invalid candidate preview size");
            }
            // Copies the inputs so later changes to the caller's list or array do not alter this
            // state.
            entries = List.copyOf(entries);
            preview = preview.clone();
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Holds one candidate's metadata. Its values are range-checked only when decoded from the
     * network, not on construction.
     */
    public record Entry(
            String candidateId,
            String family,
            String template,
            int sx,
            int sy,
            int sz,
            int pieces
    ) {
    }
}
