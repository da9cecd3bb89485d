package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.network.Network;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.lwjgl.glfw.GLFW;

/**
 * The add-on's four key mappings, unbound by default, and their handlers. Each press is sent to
 * the server, which checks what the player holds and acts: cycle the staff mode, start or end a
 * time stop, teleport (no item needed), or call every deployed doll back.
 */
@EventBusSubscriber(modid = "useless_stretcher", value = Dist.CLIENT)
public final class StretcherKeyBindings {
    private static final String CATEGORY = "key.categories.useless_stretcher";

    public static final KeyMapping WONDROUS_STAFF_MODE =
            new KeyMapping("key.useless_stretcher.wondrous_staff_mode", GLFW.GLFW_KEY_UNKNOWN, CATEGORY);
    public static final KeyMapping WONDROUS_STAFF_TIME_STOP =
            new KeyMapping("key.useless_stretcher.wondrous_staff_time_stop", GLFW.GLFW_KEY_UNKNOWN, CATEGORY);
    public static final KeyMapping STANDALONE_TELEPORT =
            new KeyMapping("key.useless_stretcher.standalone_teleport", GLFW.GLFW_KEY_UNKNOWN, CATEGORY);
    public static final KeyMapping TWO_I_REMOTE_RECLAIM =
            new KeyMapping("key.useless_stretcher.two_i_remote_reclaim", GLFW.GLFW_KEY_UNKNOWN, CATEGORY);

    private StretcherKeyBindings() {
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Presses are only acted on in the world with no screen open; queued clicks are dropped
        // otherwise so they do not fire later.
        boolean active = minecraft.player != null && minecraft.getConnection() != null && minecraft.screen == null;
        while (WONDROUS_STAFF_MODE.consumeClick()) if (active) Network.sendStaffModeKey();
        while (WONDROUS_STAFF_TIME_STOP.consumeClick()) if (active) Network.sendTimeStopKey();
        while (STANDALONE_TELEPORT.consumeClick()) if (active) Network.sendTeleportKey();
        while (TWO_I_REMOTE_RECLAIM.consumeClick()) if (active) Network.sendTwoIRemoteReclaim();
    }
}
