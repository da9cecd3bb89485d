/*
 * Sets the defaults every new wondrous staff stack starts with: beef invulnerability and phase
 * interaction on, mode 0, and the summon, loot refresh, phase and radiation protection toggles
 * off. It works by adding these components to the item's default set when the default-components
 * event fires.
 */
package com.lanvera.useless.stretcher.init;

import com.lanvera.useless.core.component.UComponents;

import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;

public final class ModItemDefaults {
    private ModItemDefaults() {
    }

    public static void modifyDefaultComponents(ModifyDefaultComponentsEvent event) {
        event.modify(ModItems.WONDROUS_STAFF.get(), builder -> builder
                .set(UComponents.BeefInvulnerabilityEnabledComponent.get(), true)
                .set(StretcherComponents.WONDROUS_STAFF_MODE.get(), 0)
                .set(StretcherComponents.WONDROUS_STAFF_SUMMON_ENABLED.get(), false)
                .set(StretcherComponents.WONDROUS_STAFF_LOOT_REFRESH.get(), false)
                .set(StretcherComponents.WONDROUS_STAFF_PHASE_ENABLED.get(), false)
                .set(StretcherComponents.WONDROUS_STAFF_RADIATION_PROTECTION.get(), false)
                .set(StretcherComponents.WONDROUS_STAFF_PHASE_INTERACTION.get(), true));
    }
}
