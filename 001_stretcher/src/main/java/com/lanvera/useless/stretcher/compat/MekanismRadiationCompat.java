/*
 * Resets a living entity's Mekanism radiation exposure to the radiation manager's baseline.
 */
package com.lanvera.useless.stretcher.compat;

import mekanism.api.radiation.IRadiationManager;
import mekanism.api.radiation.capability.IRadiationEntity;
import mekanism.common.capabilities.Capabilities;

import net.minecraft.world.entity.LivingEntity;

public final class MekanismRadiationCompat {
    private MekanismRadiationCompat() {
    }

    public static void clear(LivingEntity entity) {
        IRadiationEntity radiation = entity.getCapability(Capabilities.RADIATION_ENTITY);
        // Only ever lowers the value. Entities with no radiation capability, or already at or
        // below baseline, are left alone.
        if (radiation != null && radiation.getRadiation() > IRadiationManager.INSTANCE.baselineRadiation()) {
            radiation.set(IRadiationManager.INSTANCE.baselineRadiation());
        }
    }
}
