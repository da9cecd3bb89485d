/*
 * Client-side hooks for the staff phase state. After every client tick it advances the phase state
 * held by ClientStateReceiver. While the player's state reports phase, it cancels the block
 * overlay drawn when the camera is inside a block, so moving through walls keeps the view clear.
 */
package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.content.entity.StaffPhaseManager;
import com.lanvera.useless.stretcher.network.ClientStateReceiver;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;

@EventBusSubscriber(modid = "useless_stretcher", value = Dist.CLIENT)
public final class StaffPhaseClientEvents {
    private StaffPhaseClientEvents() {
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        ClientStateReceiver.tickStaffPhase();
    }

    @SubscribeEvent
    public static void overlay(RenderBlockScreenEffectEvent event) {
        if (event.getOverlayType() == RenderBlockScreenEffectEvent.OverlayType.BLOCK
                && StaffPhaseManager.state(event.getPlayer()).phase()) {
            event.setCanceled(true);
        }
    }
}
