/*
 * Handlers fall into two kinds. The open methods replace whatever screen is showing. The rest pass
 * their payload to a screen only if the open one has the expected type and, for doll screens, the
 * same entity id; otherwise they drop it. The only state kept here is the last Apotheosis marker
 * list, overwritten whole by its handler and read through apotheosisMarkers.
 */
package com.lanvera.useless.stretcher.network;

import com.lanvera.useless.stretcher.client.CapsuleReadyToast;
import com.lanvera.useless.stretcher.client.CapsuleVariantsScreen;
import com.lanvera.useless.stretcher.client.DimensionCapsuleScreen;
import com.lanvera.useless.stretcher.client.StaffScreen;
import com.lanvera.useless.stretcher.client.TwoIDialogueScreen;
import com.lanvera.useless.stretcher.client.TwoIStoryLibraryScreen;
import com.lanvera.useless.stretcher.client.TwoIStoryScreen;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisTableData;
import com.lanvera.useless.stretcher.content.entity.StaffPhaseManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;

/**
 * Client side of the add-on's payloads. Every method runs on the client main thread (the
 * registrations enqueue them) and acts on the open screen or the local player.
 */
public final class ClientStateReceiver {
    /**
     * Empty until the first markers payload arrives.
     */
    private static List<ApotheosisTableData.Key> apotheosisMarkers = List.of();

    private ClientStateReceiver() {
    }

    /**
     * Null when no screen is open; instanceof is then false, so the update handlers do nothing.
     */
    private static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    public static void handleCapsuleReady(CapsuleNetwork.Complete payload) {
        CapsuleReadyToast.show(payload.id(), payload.dimension(), payload.instanceId());
    }

    /**
     * A capsule state that arrives while another screen is open is discarded, not queued.
     */
    public static void handleNativeCapsule(CapsuleNetwork.State payload) {
        if (screen() instanceof DimensionCapsuleScreen capsule) capsule.accept(payload);
    }

    public static void handleCapsuleVariants(CapsuleVariantNetwork.State payload) {
        if (screen() instanceof CapsuleVariantsScreen variants) variants.accept(payload);
    }

    /**
     * Replaces any open screen, unlike the update handlers.
     */
    public static void openCapsuleCatalog(List<String> entries, boolean offhand) {
        Minecraft.getInstance().setScreen(new DimensionCapsuleScreen(entries, offhand));
    }

    public static void openStaff(InteractionHand hand) {
        StaffScreen.open(hand);
    }

    public static void openTwoIItemDialogue(InteractionHand hand, int bond, boolean invitationUsed) {
        Minecraft.getInstance().setScreen(TwoIDialogueScreen.forItem(hand, bond, invitationUsed));
    }

    public static void openTwoIDialogue(int entityId, boolean inviteReady, int bond) {
        Minecraft.getInstance().setScreen(new TwoIDialogueScreen(entityId, inviteReady, bond));
    }

    /** Refreshes the dialogue or story screen of this doll, whichever is open. */
    public static void updateTwoIDialogue(int entityId, boolean inviteReady, int bond) {
        // The entity id check keeps an update for one doll from reaching the screen of another.
        if (screen() instanceof TwoIDialogueScreen dialogue && dialogue.entityId() == entityId) {
            dialogue.updateGiftStatus(inviteReady, bond);
        } else if (screen() instanceof TwoIStoryScreen story && story.entityId() == entityId) {
            story.updateGiftStatus(inviteReady, bond);
        }
    }

    /**
     * Status 0 opens the chapter from the dialogue that asked for it, 1 resolves the pending
     * choice, 2 reports a refusal. A negative round means the round on screen.
     */
    public static void handleTwoIStoryState(int entityId, long sessionId, int chapter, int bond, int status, int round) {
        // Read once so both branches test the same screen. A status meant for the other screen is
        // ignored: status 1 with the dialogue open, or status 0 with the story open, does nothing.
        Screen screen = screen();
        if (screen instanceof TwoIDialogueScreen dialogue && dialogue.entityId() == entityId) {
            if (status == 0) {
                // Any negative round, such as the -1 from the shorter Network.sendTwoIStoryState,
                // selects the overload that takes no round argument.
                if (round < 0) dialogue.openStory(sessionId, chapter, bond);
                else dialogue.openStory(sessionId, chapter, bond, round);
            } else if (status == 2) {
                dialogue.onStoryUnavailable();
            }
        } else if (screen instanceof TwoIStoryScreen story && story.entityId() == entityId) {
            if (status == 1) {
                if (round < 0) story.onChoiceResult(sessionId, bond);
                else story.onChoiceResult(sessionId, bond, round);
            } else if (status == 2) {
                if (round < 0) story.onStoryUnavailable(sessionId);
                else story.onStoryUnavailable(sessionId, round);
            }
        }
    }

    public static void handleTwoIStoryLibrary(int requestId, int completedMask) {
        if (screen() instanceof TwoIStoryLibraryScreen library) library.acceptLibrary(requestId, completedMask);
    }

    /** Applies the server's phase state to the local player at once, ahead of the next tick. */
    public static void handleStaffPhase(boolean phase) {
        // Only a true phase is applied here; a false payload changes nothing in this method. The
        // null check covers a packet that arrives when there is no local player.
        if (phase && Minecraft.getInstance().player != null) StaffPhaseManager.setNoPhysics(Minecraft.getInstance().player, phase);
    }

    public static void tickStaffPhase() {
        StaffPhaseManager.clientTick(Minecraft.getInstance().player);
    }

    public static void handleApotheosisMarkers(List<ApotheosisTableData.Key> markers) {
        // Stored as given; ApotheosisNetwork's decoder already makes the list unmodifiable, so
        // callers of apotheosisMarkers cannot change it.
        apotheosisMarkers = markers;
    }

    public static List<ApotheosisTableData.Key> apotheosisMarkers() {
        return apotheosisMarkers;
    }
}
