/*
 * Hooks the staff's phase and fluid managers into the server lifecycle, registered by annotation
 * on the game event bus under the useless_stretcher mod id.
 */
package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.content.entity.StaffPhaseManager;
import com.lanvera.useless.stretcher.content.item.StaffFluidCollector;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The staff's per-server work: phase flight and fluid collection each server tick, their state dropped with the server. */
@EventBusSubscriber(modid = "useless_stretcher")
public final class WondrousStaffServerEvents {
    private WondrousStaffServerEvents() {
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Runs after each server tick, and phase flight is always ticked before fluid collection.
        StaffPhaseManager.tick(event.getServer());
        StaffFluidCollector.tick(event.getServer());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clearing on stop keeps one server session's state from leaking into the next one started
        // in the same process.
        StaffPhaseManager.clear();
        StaffFluidCollector.clear();
    }
}
