/*
 * Overrides Mekanism's radiation resistance lookup for players with staff radiation protection
 * enabled. Everyone else gets Mekanism's own value.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.compat.StaffRadiationProtection;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "mekanism.common.lib.radiation.RadiationUtil", remap = false)
public abstract class StaffRadiationShieldingMixin {

    @Inject(method = "getRadiationResistance", at = @At("HEAD"), cancellable = true)
    private static void uselessStretcher$shield(
            LivingEntity entity,
            CallbackInfoReturnable<Double> cir
    ) {
        if (entity instanceof Player player
                && StaffRadiationProtection.enabled(player)) {
            // Full resistance, 1.0, is returned in place of the computed value, and the method's
            // own calculation is skipped for these players.
            cir.setReturnValue(1.0D);
        }
    }
}
