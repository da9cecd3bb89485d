package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisStaffSettings;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisTableData;
import com.lanvera.useless.stretcher.network.ApotheosisNetwork;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "useless_stretcher")
public final class ApotheosisTableCleanup {
    private ApotheosisTableCleanup() {
    }

    /**
     * LOWEST priority, so a cancellation by any earlier handler is seen here. A cancelled break
     * keeps its table record.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level) || !ApotheosisStaffSettings.isTable(event.getState())) {
            return;
        }
        ApotheosisTableData data = ApotheosisTableData.get(level.m_7654_());
        UUID owner = data.remove(level.m_46472_().m_135782_(), event.getPos());
        // Null means no table was recorded at this position, so nothing changed and no update is
        // sent.
        if (owner == null) {
            return;
        }
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(owner);
        // Only an online owner is sent the refreshed markers. An offline owner gets nothing here.
        if (player != null) {
            ApotheosisNetwork.sendMarkers(player);
        }
    }
}
