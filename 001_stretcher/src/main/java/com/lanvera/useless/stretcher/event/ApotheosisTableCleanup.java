/*
 * When a block that ApotheosisStaffSettings.isTable accepts is broken in a server level, removes
 * the entry ApotheosisTableData holds for that dimension and position and, if the returned owner
 * is online, resends their markers.
 */
package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisStaffSettings;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisTableData;
import com.lanvera.useless.stretcher.network.ApotheosisNetwork;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "useless_stretcher")
public final class ApotheosisTableCleanup {
    private ApotheosisTableCleanup() {
    }

    /**
     * LOWEST priority runs this after other listeners, so a break they cancel is caught by the
     * isCanceled check and the stored entry stays.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level) || !ApotheosisStaffSettings.isTable(event.getState())) {
            return;
        }
        ApotheosisTableData data = ApotheosisTableData.get(level.getServer());
        UUID owner = data.remove(level.dimension().location(), event.getPos());
        if (owner == null) {
            return;
        }
        // getPlayer yields null for an offline owner; then only the entry is dropped.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        if (player != null) {
            ApotheosisNetwork.sendMarkers(player);
        }
    }
}
