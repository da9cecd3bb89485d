/*
 * Cancels a player's right-clicks on blocks, items and entities, and left-clicks on blocks,
 * whenever StaffPhaseManager.blocksInteraction reports true for that player. All five handlers
 * share that one predicate, so the manager's state alone decides whether a player can interact.
 */
package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.content.entity.StaffPhaseManager;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class StaffPhaseInteractionEvents {
    private StaffPhaseInteractionEvents() {
    }

    @SubscribeEvent
    public static void rightBlock(PlayerInteractEvent.RightClickBlock event) {
        // The same check runs in every handler below. Cancelling stops the interaction before the
        // game acts on it.
        if (StaffPhaseManager.blocksInteraction(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void rightItem(PlayerInteractEvent.RightClickItem event) {
        if (StaffPhaseManager.blocksInteraction(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void entity(PlayerInteractEvent.EntityInteract event) {
        if (StaffPhaseManager.blocksInteraction(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void entitySpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (StaffPhaseManager.blocksInteraction(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void leftBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (StaffPhaseManager.blocksInteraction(event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
