package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisStaffSettings;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisTableData;
import com.lanvera.useless.stretcher.network.ClientStateReceiver;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;

/**
 * Staff page for the Apotheosis boost: whether the server allows it, the boost a marked table
 * gets, and the tables this player has marked (use the staff on a table to mark or unmark it).
 */
public final class WondrousStaffApotheosisScreen extends StaffInfoPage {
    public WondrousStaffApotheosisScreen(Screen parent, InteractionHand hand) {
        super("staff_apotheosis", Tab.APOTHEOSIS, parent, hand);
    }

    @Override
    protected List<Component> extraLines() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(StretcherConfig.enableApotheosisCompat()
                ? "gui.useless_stretcher.staff_apotheosis.enabled" : "gui.useless_stretcher.staff_apotheosis.disabled"));
        ApotheosisTableData.Boost boost = ApotheosisStaffSettings.TABLE_BOOST;
        lines.add(Component.translatable("gui.useless_stretcher.staff_apotheosis.boost",
                boost.eterna(), boost.quanta(), boost.arcana(), boost.clues()));
        List<ApotheosisTableData.Key> markers = ClientStateReceiver.apotheosisMarkers();
        lines.add(Component.translatable("gui.useless_stretcher.staff_apotheosis.marked", markers.size()));
        for (ApotheosisTableData.Key marker : markers) {
            lines.add(Component.literal(marker.dimension() + " " + marker.pos().toShortString()));
        }
        return lines;
    }
}
