package com.lanvera.useless.stretcher.client;

import net.minecraft.client.gui.screens.Screen;

/**
 * Staff page listing past area accelerations. This version records none, so the page shows its
 * hint only.
 */
public final class RangeAccelerationHistoryScreen extends StaffInfoPage {
    public RangeAccelerationHistoryScreen(Screen parent) {
        super("range_history", Tab.HISTORY, parent, staffHand(parent));
    }
}
