package com.lanvera.useless.stretcher.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;

/** Staff page for accelerating single entities. This version has no entity acceleration settings, so the page shows its hint only. */
public final class EntityAccelerationConfigScreen extends StaffInfoPage {
    public EntityAccelerationConfigScreen(Screen parent, InteractionHand hand) {
        super("entity_acceleration", Tab.ENTITY, parent, hand);
    }
}
