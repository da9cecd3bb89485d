package com.lanvera.useless.stretcher.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;

/** Staff page for summoning. Summoning is switched on and off on the MAIN page; this version has no further summon settings. */
public final class WondrousStaffSummonScreen extends StaffInfoPage {
    public WondrousStaffSummonScreen(Screen parent, InteractionHand hand) {
        super("staff_summon", Tab.SUMMON, parent, hand);
    }
}
