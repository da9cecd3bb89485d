package com.lanvera.useless.stretcher.client;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists machines, one line each. As the MACHINES tab it is a staff page; untabbed it is its own
 * "reclaimer" window. This version has no machine list to fill it, so the tab opens empty.
 */
public final class ReclaimerScreen extends StaffInfoPage {
    private final List<Component> machines;

    public ReclaimerScreen(Screen parent, List<Component> machines, boolean tabbed) {
        super("reclaimer", tabbed ? Tab.MACHINES : null, parent, staffHand(parent), "reclaimer", 320, 220, 240, 150);
        this.machines = List.copyOf(machines);
    }

    @Override
    protected List<Component> extraLines() {
        return machines;
    }
}
