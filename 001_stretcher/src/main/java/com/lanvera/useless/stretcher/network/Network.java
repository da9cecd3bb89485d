/*
 * Declares each custom payload of the add-on as a record with a fixed-order StreamCodec, registers
 * the handlers and offers send helpers. Server-bound handlers first check that the sender is a
 * ServerPlayer and, for doll messages, that the entity id resolves to a TwoIDollEntity in the
 * sender's level; they then hand off to item, entity or manager code. Integer codes in DollAction,
 * StaffSetting and KeyAction select the action, and unknown codes do nothing. Senders turn an
 * InteractionHand into an offhand boolean, which the handlers turn back with hand().
 */
package com.lanvera.useless.stretcher.network;

import com.lanvera.useless.stretcher.compat.StaffRadiationProtection;
import com.lanvera.useless.stretcher.config.ServerConfigSync;
import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.capsule.DimensionCapsuleCatalog;
import com.lanvera.useless.stretcher.content.entity.StaffPhaseManager;
import com.lanvera.useless.stretcher.content.entity.TimeStopManager;
import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;
import com.lanvera.useless.stretcher.content.entity.TwoIStoryData;
import com.lanvera.useless.stretcher.content.item.StaffFluidCollector;
import com.lanvera.useless.stretcher.content.item.TwoIDollItem;
import com.lanvera.useless.stretcher.content.item.WondrousStaffItem;
import com.lanvera.useless.stretcher.content.travel.StandaloneTeleport;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * All add-on payloads except the starfield show, which registers itself on the mod bus
 * (TwoIStarfieldShowNetwork). Handlers run through enqueueWork on the main thread; the client side
 * of every payload lives in ClientStateReceiver so this class stays loadable on a server.
 */
public final class Network {
    /**
     * NeoForge compares this version string between client and server for every payload registered
     * through the registrar below, including those of CapsuleNetwork, ServerConfigSync and
     * ApotheosisNetwork.
     */
    private static final String VERSION = "1";

    // TwoI doll actions carried by DollAction.
    static final int PAT = 0, GIFT = 1, INVITE = 2, RECLAIM = 3, TALK = 4, STORY_START = 5;
    // Staff on/off settings carried by StaffSetting (the MAIN page).
    public static final int SETTING_SUMMON = 0, SETTING_LOOT_REFRESH = 1, SETTING_PHASE = 2,
            SETTING_PHASE_INTERACTION = 3, SETTING_RADIATION = 4;
    // Key actions carried by KeyAction.
    static final int KEY_STAFF_MODE = 0, KEY_TIME_STOP = 1, KEY_TELEPORT = 2, KEY_REMOTE_RECLAIM = 3;
    /** Number of staff modes the mode key cycles through. */
    public static final int STAFF_MODES = 3;

    private Network() {
    }

    /**
     * Called with the mod-bus registration event; the helper classes register on the same
     * registrar, so they share VERSION.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);
        CapsuleNetwork.register(registrar);
        ServerConfigSync.register(registrar);
        ApotheosisNetwork.register(registrar);

        // Client-bound handlers: the codec decodes on the network thread, and enqueueWork defers
        // the ClientStateReceiver call to the client main thread.
        registrar.playToClient(CapsuleCatalog.TYPE, CapsuleCatalog.CODEC, (p, c) -> c.enqueueWork(() ->
                ClientStateReceiver.openCapsuleCatalog(p.entries(), p.offhand())));
        // The offhand flag is mapped back to a hand before the screen is built.
        registrar.playToClient(ItemDialogue.TYPE, ItemDialogue.CODEC, (p, c) -> c.enqueueWork(() ->
                ClientStateReceiver.openTwoIItemDialogue(hand(p.offhand()), p.bond(), p.invitationUsed())));
        // One payload serves both cases: open shows a new dialogue; otherwise only a dialogue
        // already showing this doll is refreshed.
        registrar.playToClient(Dialogue.TYPE, Dialogue.CODEC, (p, c) -> c.enqueueWork(() -> {
            if (p.open()) ClientStateReceiver.openTwoIDialogue(p.entityId(), p.inviteReady(), p.bond());
            else ClientStateReceiver.updateTwoIDialogue(p.entityId(), p.inviteReady(), p.bond());
        }));
        // status and round pass through unchanged; their meaning is resolved in
        // ClientStateReceiver.
        registrar.playToClient(StoryState.TYPE, StoryState.CODEC, (p, c) -> c.enqueueWork(() ->
                ClientStateReceiver.handleTwoIStoryState(p.entityId(), p.sessionId(), p.chapter(), p.bond(),
                        p.status(), p.round())));
        registrar.playToClient(StoryLibrary.TYPE, StoryLibrary.CODEC, (p, c) -> c.enqueueWork(() ->
                ClientStateReceiver.handleTwoIStoryLibrary(p.requestId(), p.completedMask())));
        registrar.playToClient(PhaseState.TYPE, PhaseState.CODEC, (p, c) -> c.enqueueWork(() ->
                ClientStateReceiver.handleStaffPhase(p.phase())));

        // Server-bound handlers. doll() returns non-null only for a ServerPlayer sender, so the
        // casts to ServerPlayer in the doll handlers hold.
        registrar.playToServer(Interaction.TYPE, Interaction.CODEC, (p, c) -> c.enqueueWork(() -> {
            TwoIDollEntity doll = doll(c, p.entityId());
            if (doll != null) doll.keepInteraction((ServerPlayer) c.player(), p.active());
        }));
        registrar.playToServer(Deploy.TYPE, Deploy.CODEC, (p, c) -> c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer player) TwoIDollItem.deploy(player, hand(p.offhand()));
        }));
        registrar.playToServer(DollAction.TYPE, DollAction.CODEC, (p, c) -> c.enqueueWork(() -> {
            TwoIDollEntity doll = doll(c, p.entityId());
            if (doll == null) return;
            ServerPlayer player = (ServerPlayer) c.player();
            // Codes match the PAT to STORY_START constants sent by the sendTwoIDoll methods; any
            // other value is ignored.
            switch (p.action()) {
                case PAT -> doll.patBy(player);
                case GIFT -> doll.acceptGift(player);
                case INVITE -> doll.acceptInvitation(player);
                case RECLAIM -> doll.reclaim(player);
                case TALK -> doll.talkTo(player);
                case STORY_START -> doll.startStory(player);
                default -> { }
            }
        }));
        registrar.playToServer(StoryChoice.TYPE, StoryChoice.CODEC, (p, c) -> c.enqueueWork(() -> {
            // Worked example: round 1, choice 2 arrives as 1 * 3 + 2 = 5 and is passed on, while 9
            // or -1 never reach storyChoice.
            TwoIDollEntity doll = doll(c, p.entityId());
            // Choices outside 0..8 (round * 3 + choice) are dropped.
            if (doll != null && p.choice() >= 0 && p.choice() <= 8)
                doll.storyChoice((ServerPlayer) c.player(), p.sessionId(), p.choice());
        }));
        registrar.playToServer(StoryLibraryRequest.TYPE, StoryLibraryRequest.CODEC, (p, c) -> c.enqueueWork(() -> {
            if (!(c.player() instanceof ServerPlayer player)) return;
            // The mask comes from the server-wide TwoIStoryData for the sender's UUID, and the
            // reply echoes the request id unchanged.
            int mask = TwoIStoryData.get(player.getServer()).completedMask(player.getUUID());
            // The reply goes only to the requesting player.
            PacketDistributor.sendToPlayer(player, new StoryLibrary(p.requestId(), mask));
        }));
        registrar.playToServer(FluidSettings.TYPE, FluidSettings.CODEC, (p, c) -> c.enqueueWork(() -> {
            if (!(c.player() instanceof ServerPlayer player)) return;
            // The staff must be in the hand the client named; the enabled, radius and rate values
            // are handed over as sent.
            ItemStack stack = player.getItemInHand(hand(p.offhand()));
            if (stack.is(ModItems.WONDROUS_STAFF.get()))
                StaffFluidCollector.configure(stack, p.enabled(), p.radius(), p.rate());
        }));
        registrar.playToServer(StaffSetting.TYPE, StaffSetting.CODEC, (p, c) -> c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer player) applyStaffSetting(player, p.offhand(), p.setting(), p.value());
        }));
        registrar.playToServer(KeyAction.TYPE, KeyAction.CODEC, (p, c) -> c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer player) handleKey(player, p.action());
        }));
    }

    private static InteractionHand hand(boolean offhand) {
        return offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    /** The doll with this id in the sender's level, or null. */
    private static TwoIDollEntity doll(IPayloadContext context, int entityId) {
        // Both the sender check and the entity lookup must succeed; an id that finds no entity, or
        // finds one that is not a doll, gives null.
        return context.player() instanceof ServerPlayer player
                && player.level().getEntity(entityId) instanceof TwoIDollEntity doll ? doll : null;
    }

    /** Writes one MAIN-page setting on the staff held in the given hand, then applies its effect. */
    static void applyStaffSetting(ServerPlayer player, boolean offhand, int setting, boolean value) {
        // Nothing happens unless the named hand holds the wondrous staff, and that includes the
        // radiation setting.
        ItemStack stack = player.getItemInHand(hand(offhand));
        if (!stack.is(ModItems.WONDROUS_STAFF.get())) return;
        switch (setting) {
            case SETTING_SUMMON -> stack.set(StretcherComponents.WONDROUS_STAFF_SUMMON_ENABLED.get(), value);
            case SETTING_LOOT_REFRESH -> stack.set(StretcherComponents.WONDROUS_STAFF_LOOT_REFRESH.get(), value);
            // Only the two phase settings call StaffPhaseManager.apply after storing the value;
            // summon and loot refresh are just stored on the stack.
            case SETTING_PHASE -> {
                stack.set(StretcherComponents.WONDROUS_STAFF_PHASE_ENABLED.get(), value);
                StaffPhaseManager.apply(player);
            }
            case SETTING_PHASE_INTERACTION -> {
                stack.set(StretcherComponents.WONDROUS_STAFF_PHASE_INTERACTION.get(), value);
                StaffPhaseManager.apply(player);
            }
            // The radiation setting is not stored on the stack here; StaffRadiationProtection
            // receives the hand flag and the value instead.
            case SETTING_RADIATION -> StaffRadiationProtection.configure(player, offhand, value);
            default -> { }
        }
    }

    /**
     * Key codes come from the KEY constants; of these, only the staff-mode and time-stop keys need
     * a held staff.
     */
    static void handleKey(ServerPlayer player, int action) {
        switch (action) {
            case KEY_STAFF_MODE -> {
                ItemStack stack = WondrousStaffItem.held(player);
                // An empty result from WondrousStaffItem.held means no staff is held, and the key
                // does nothing.
                if (stack.isEmpty()) return;
                // floorMod keeps the mode in 0..2: a stored 2 wraps to 0, an unset mode (0)
                // becomes 1, and a stored -2 gives floorMod(-1, 3) = 2.
                int mode = Math.floorMod(stack.getOrDefault(StretcherComponents.WONDROUS_STAFF_MODE.get(), 0) + 1, STAFF_MODES);
                stack.set(StretcherComponents.WONDROUS_STAFF_MODE.get(), mode);
                // Shown on the action bar; the mode name key is the base key plus the mode number,
                // for example msg.useless_stretcher.staff_mode.1.
                player.displayClientMessage(Component.translatable("msg.useless_stretcher.staff_mode",
                        Component.translatable("msg.useless_stretcher.staff_mode." + mode)), true);
            }
            case KEY_TIME_STOP -> {
                // A held staff is required before the config or the time-stop manager is
                // consulted.
                if (WondrousStaffItem.held(player).isEmpty()) return;
                // The config check comes first, so a disabled server never calls
                // TimeStopManager.start.
                if (!StretcherConfig.serverTimeStop()) {
                    player.displayClientMessage(Component.translatable("msg.useless_stretcher.time_stop.disabled"), true);
                } else if (!TimeStopManager.start(player)) {
                    player.displayClientMessage(Component.translatable("msg.useless_stretcher.time_stop.busy"), true);
                }
            }
            // The standalone teleport needs no item; StandaloneTeleport applies its own checks.
            case KEY_TELEPORT -> StandaloneTeleport.activate(player);
            case KEY_REMOTE_RECLAIM -> {
                List<TwoIDollEntity> dolls = TwoIDollEntity.trackedFor(player.getServer(), player.getUUID());
                // The message covers the empty case, and the loop below then runs zero times.
                if (dolls.isEmpty()) {
                    player.displayClientMessage(Component.translatable("msg.useless_stretcher.two_i.remote_none"), true);
                }
                // Each doll that trackedFor returns for this player is reclaimed remotely, in list
                // order.
                for (TwoIDollEntity doll : dolls) doll.reclaimRemote(player);
            }
            default -> { }
        }
    }

    // ---- senders, server to client ----

    public static void sendDimensionCapsuleCatalog(ServerPlayer player, boolean offhand) {
        // Each scanned catalog entry is sent as its wire string; the codec caps each string at
        // 4096 characters.
        List<String> wire = new ArrayList<>();
        for (DimensionCapsuleCatalog.Entry entry : DimensionCapsuleCatalog.scan(player)) wire.add(entry.wire());
        PacketDistributor.sendToPlayer(player, new CapsuleCatalog(wire, offhand));
    }

    public static void sendTwoIItemDialogue(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // The offhand flag is computed from the hand argument; a stack without the invitation
        // component counts as not used.
        PacketDistributor.sendToPlayer(player, new ItemDialogue(hand == InteractionHand.OFF_HAND,
                TwoIDollItem.getBond(stack), stack.getOrDefault(StretcherComponents.TWO_I_INVITATION_USED.get(), false)));
    }

    /**
     * open = true lets the client replace its current screen with the doll dialogue.
     */
    public static void sendTwoIDialogue(ServerPlayer player, int entityId, boolean inviteReady, int bond) {
        PacketDistributor.sendToPlayer(player, new Dialogue(entityId, inviteReady, bond, true));
    }

    /**
     * Same payload with open = false, so the client only refreshes a dialogue that is already
     * showing this doll.
     */
    public static void updateTwoIDialogue(ServerPlayer player, int entityId, boolean inviteReady, int bond) {
        PacketDistributor.sendToPlayer(player, new Dialogue(entityId, inviteReady, bond, false));
    }

    /**
     * Status 0 opens the chapter, 1 answers a choice, 2 refuses. This form names no round, so the
     * client applies it to the round it is showing.
     */
    public static void sendTwoIStoryState(ServerPlayer player, int entityId, long sessionId, int chapter, int bond,
                                          int status) {
        // -1 is the no-round marker that the client turns into its round-less overloads.
        sendTwoIStoryState(player, entityId, sessionId, chapter, bond, status, -1);
    }

    public static void sendTwoIStoryState(ServerPlayer player, int entityId, long sessionId, int chapter, int bond,
                                          int status, int round) {
        PacketDistributor.sendToPlayer(player, new StoryState(entityId, sessionId, chapter, bond, status, round));
    }

    public static void sendStaffPhaseState(ServerPlayer player, boolean phase, boolean interaction) {
        PacketDistributor.sendToPlayer(player, new PhaseState(phase, interaction));
    }

    // ---- senders, client to server ----

    public static void sendTwoIInteraction(int entityId, boolean active) {
        // Client-to-server senders; each wraps its arguments in the matching payload.
        PacketDistributor.sendToServer(new Interaction(entityId, active));
    }

    public static void sendTwoIDollDeploy(InteractionHand hand) {
        // The hand is reduced to a single boolean for the wire.
        PacketDistributor.sendToServer(new Deploy(hand == InteractionHand.OFF_HAND));
    }

    public static void sendTwoIDollPat(int entityId) {
        // The doll action senders differ only in the code they place in DollAction.
        PacketDistributor.sendToServer(new DollAction(entityId, PAT));
    }

    public static void sendTwoIDollGift(int entityId) {
        PacketDistributor.sendToServer(new DollAction(entityId, GIFT));
    }

    public static void sendTwoIDollInvite(int entityId) {
        PacketDistributor.sendToServer(new DollAction(entityId, INVITE));
    }

    public static void sendTwoIDollReclaim(int entityId) {
        PacketDistributor.sendToServer(new DollAction(entityId, RECLAIM));
    }

    public static void sendTwoIDollTalk(int entityId) {
        PacketDistributor.sendToServer(new DollAction(entityId, TALK));
    }

    public static void sendTwoIDollStoryStart(int entityId) {
        PacketDistributor.sendToServer(new DollAction(entityId, STORY_START));
    }

    public static void sendTwoIDollStory(int entityId, long sessionId, int encodedChoice) {
        // encodedChoice uses the same round * 3 + choice form that the server handler checks; for
        // example, round 2, choice 0 is 6.
        PacketDistributor.sendToServer(new StoryChoice(entityId, sessionId, encodedChoice));
    }

    public static void requestTwoIStoryLibrary(int requestId) {
        // requestId comes back unchanged in the StoryLibrary reply.
        PacketDistributor.sendToServer(new StoryLibraryRequest(requestId));
    }

    public static void sendStaffFluidSettings(boolean enabled, int radius, int rate, InteractionHand hand) {
        PacketDistributor.sendToServer(new FluidSettings(enabled, radius, rate, hand == InteractionHand.OFF_HAND));
    }

    public static void sendStaffSetting(InteractionHand hand, int setting, boolean value) {
        // setting should be one of the SETTING constants; applyStaffSetting ignores any other
        // value.
        PacketDistributor.sendToServer(new StaffSetting(hand == InteractionHand.OFF_HAND, setting, value));
    }

    public static void sendStaffModeKey() {
        // The four key senders carry only the KEY code; the server decides what happens from the
        // sender's state.
        PacketDistributor.sendToServer(new KeyAction(KEY_STAFF_MODE));
    }

    public static void sendTimeStopKey() {
        PacketDistributor.sendToServer(new KeyAction(KEY_TIME_STOP));
    }

    public static void sendTeleportKey() {
        PacketDistributor.sendToServer(new KeyAction(KEY_TELEPORT));
    }

    public static void sendTwoIRemoteReclaim() {
        // Sent without any entity id: the server acts on each doll tracked for the sender.
        PacketDistributor.sendToServer(new KeyAction(KEY_REMOTE_RECLAIM));
    }

    // ---- payloads ----

    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String path) {
        // All payload ids share the useless_stretcher namespace, so each path must differ from
        // every other payload's, including apotheosis_markers in ApotheosisNetwork.
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("useless_stretcher", path));
    }

    public record CapsuleCatalog(List<String> entries, boolean offhand) implements CustomPacketPayload {
        static final Type<CapsuleCatalog> TYPE = payloadType("capsule_catalog");
        /**
         * Wire layout: a varint count, each entry as a string of at most 4096 characters, then the
         * offhand flag; writeUtf refuses longer strings.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, CapsuleCatalog> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.entries.size());
            for (String entry : payload.entries) buffer.writeUtf(entry, 4096);
            buffer.writeBoolean(payload.offhand);
        }, buffer -> {
            int size = buffer.readVarInt();
            List<String> entries = new ArrayList<>(size);
            for (int i = 0; i < size; i++) entries.add(buffer.readUtf(4096));
            // Java evaluates arguments left to right, so the offhand flag is read after the list,
            // matching the writer.
            return new CapsuleCatalog(List.copyOf(entries), buffer.readBoolean());
        });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ItemDialogue(boolean offhand, int bond, boolean invitationUsed) implements CustomPacketPayload {
        static final Type<ItemDialogue> TYPE = payloadType("two_i_item_dialogue");
        /**
         * Each record's decoder reads fields in the writer's order; changing one side alone shifts
         * every later field.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, ItemDialogue> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeBoolean(payload.offhand);
            buffer.writeVarInt(payload.bond);
            buffer.writeBoolean(payload.invitationUsed);
        }, buffer -> new ItemDialogue(buffer.readBoolean(), buffer.readVarInt(), buffer.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** open=true opens the dialogue; open=false only refreshes an open one. */
    public record Dialogue(int entityId, boolean inviteReady, int bond, boolean open) implements CustomPacketPayload {
        static final Type<Dialogue> TYPE = payloadType("two_i_dialogue");
        /**
         * entityId and bond are varints, and each flag takes one byte.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Dialogue> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.entityId);
            buffer.writeBoolean(payload.inviteReady);
            buffer.writeVarInt(payload.bond);
            buffer.writeBoolean(payload.open);
        }, buffer -> new Dialogue(buffer.readVarInt(), buffer.readBoolean(), buffer.readVarInt(), buffer.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** round -1 means the round the client is showing. */
    public record StoryState(int entityId, long sessionId, int chapter, int bond, int status, int round)
            implements CustomPacketPayload {
        static final Type<StoryState> TYPE = payloadType("two_i_story_state");
        /**
         * sessionId is a fixed eight-byte long; round is a varint, so -1 takes five bytes while
         * 0..127 take one.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, StoryState> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.entityId);
            buffer.writeLong(payload.sessionId);
            buffer.writeVarInt(payload.chapter);
            buffer.writeVarInt(payload.bond);
            buffer.writeVarInt(payload.status);
            buffer.writeVarInt(payload.round);
        }, buffer -> new StoryState(buffer.readVarInt(), buffer.readLong(), buffer.readVarInt(), buffer.readVarInt(),
                buffer.readVarInt(), buffer.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record StoryLibrary(int requestId, int completedMask) implements CustomPacketPayload {
        static final Type<StoryLibrary> TYPE = payloadType("two_i_story_library");
        /**
         * completedMask travels as a varint, so a mask with the top bit set takes five bytes.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, StoryLibrary> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.requestId);
            buffer.writeVarInt(payload.completedMask);
        }, buffer -> new StoryLibrary(buffer.readVarInt(), buffer.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record PhaseState(boolean phase, boolean interaction) implements CustomPacketPayload {
        static final Type<PhaseState> TYPE = payloadType("staff_phase_state");
        /**
         * Two boolean bytes, phase first.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, PhaseState> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeBoolean(payload.phase);
            buffer.writeBoolean(payload.interaction);
        }, buffer -> new PhaseState(buffer.readBoolean(), buffer.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Interaction(int entityId, boolean active) implements CustomPacketPayload {
        static final Type<Interaction> TYPE = payloadType("two_i_interaction");
        static final StreamCodec<RegistryFriendlyByteBuf, Interaction> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.entityId);
            buffer.writeBoolean(payload.active);
        }, buffer -> new Interaction(buffer.readVarInt(), buffer.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Deploy(boolean offhand) implements CustomPacketPayload {
        static final Type<Deploy> TYPE = payloadType("two_i_deploy");
        /**
         * One boolean byte: true for the off hand.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Deploy> CODEC = StreamCodec.of(
                (buffer, payload) -> buffer.writeBoolean(payload.offhand), buffer -> new Deploy(buffer.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record DollAction(int entityId, int action) implements CustomPacketPayload {
        static final Type<DollAction> TYPE = payloadType("two_i_action");
        /**
         * action holds one of the PAT to STORY_START codes.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, DollAction> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.entityId);
            buffer.writeVarInt(payload.action);
        }, buffer -> new DollAction(buffer.readVarInt(), buffer.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record StoryChoice(int entityId, long sessionId, int choice) implements CustomPacketPayload {
        static final Type<StoryChoice> TYPE = payloadType("two_i_story_choice");
        /**
         * choice is the encoded round * 3 + choice value and is range-checked only by the server
         * handler.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, StoryChoice> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.entityId);
            buffer.writeLong(payload.sessionId);
            buffer.writeVarInt(payload.choice);
        }, buffer -> new StoryChoice(buffer.readVarInt(), buffer.readLong(), buffer.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record StoryLibraryRequest(int requestId) implements CustomPacketPayload {
        static final Type<StoryLibraryRequest> TYPE = payloadType("two_i_story_library_request");
        static final StreamCodec<RegistryFriendlyByteBuf, StoryLibraryRequest> CODEC = StreamCodec.of(
                (buffer, payload) -> buffer.writeVarInt(payload.requestId),
                buffer -> new StoryLibraryRequest(buffer.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record FluidSettings(boolean enabled, int radius, int rate, boolean offhand) implements CustomPacketPayload {
        static final Type<FluidSettings> TYPE = payloadType("staff_fluid_settings");
        /**
         * The two flags frame the two varints, in the order enabled, radius, rate, offhand.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, FluidSettings> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeBoolean(payload.enabled);
            buffer.writeVarInt(payload.radius);
            buffer.writeVarInt(payload.rate);
            buffer.writeBoolean(payload.offhand);
        }, buffer -> new FluidSettings(buffer.readBoolean(), buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record StaffSetting(boolean offhand, int setting, boolean value) implements CustomPacketPayload {
        static final Type<StaffSetting> TYPE = payloadType("staff_setting");
        /**
         * setting is a SETTING code placed between the hand flag and the value.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, StaffSetting> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeBoolean(payload.offhand);
            buffer.writeVarInt(payload.setting);
            buffer.writeBoolean(payload.value);
        }, buffer -> new StaffSetting(buffer.readBoolean(), buffer.readVarInt(), buffer.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record KeyAction(int action) implements CustomPacketPayload {
        static final Type<KeyAction> TYPE = payloadType("key_action");
        /**
         * A single varint holding a KEY code.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, KeyAction> CODEC = StreamCodec.of(
                (buffer, payload) -> buffer.writeVarInt(payload.action), buffer -> new KeyAction(buffer.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
