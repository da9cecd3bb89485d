/*
 * A client tick loop tracks which entity the open screen belongs to and reports it to the server
 * through Network.sendTwoIInteraction. The state lives in static fields. It is reset without
 * sending anything when the connection or level object changes, so no packet refers to a previous
 * world.
 */
package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.network.Network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Renews the interaction with the entity of the open TwoI screen every 20 ticks and releases it when the screen changes. */
@EventBusSubscriber(modid = "useless_stretcher", value = Dist.CLIENT)
public final class TwoIClientInteractionLease {
    private static ClientPacketListener connection;
    private static ClientLevel level;
    private static int entityId = -1;
    private static int ticks;

    private TwoIClientInteractionLease() {}

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // A different connection or level means a new session, so the old id is dropped without a
        // release packet.
        if (client.getConnection() != connection || client.level != level) {
            connection = client.getConnection();
            level = client.level;
            entityId = -1;
            ticks = 0;
        }
        if (connection == null || level == null || client.player == null) return;

        int current = TwoIInteractionScreen.entityFor(client.screen);
        if (current != entityId) {
            // A negative id means no entity, so a release is sent only when a real id was held
            // before the switch.
            if (entityId >= 0) Network.sendTwoIInteraction(entityId, false);
            entityId = current;
            ticks = 0;
        }
        if (entityId < 0) return;
        // ticks is 0 right after a change, so the first renew goes out on that tick and then every
        // 20th, at counts 0, 20, 40.
        if (ticks++ % 20 == 0) Network.sendTwoIInteraction(entityId, true);
    }
}
