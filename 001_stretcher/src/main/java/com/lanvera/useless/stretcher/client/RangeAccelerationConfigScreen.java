package com.lanvera.useless.stretcher.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;

/** Staff page for accelerating an area. This version has no area settings, so the page shows its hint only. */
public final class RangeAccelerationConfigScreen extends StaffInfoPage {
    public RangeAccelerationConfigScreen(Screen parent, InteractionHand hand) {
        super("range_acceleration", Tab.RANGE, parent, hand);
    }
}
