package com.lanvera.useless.stretcher.client;

import net.minecraft.client.gui.screens.Screen;

/**
 * Edits one entry of the area acceleration history. It carries the HISTORY tab but is never
 * cached as that tab's page. This version records no history, so it shows its hint only.
 */
public final class RangeAccelerationHistoryEditScreen extends StaffInfoPage {
    public RangeAccelerationHistoryEditScreen(Screen parent) {
        super("range_history_edit", Tab.HISTORY, parent, staffHand(parent));
    }
}
