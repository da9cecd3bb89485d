/*
 * Hooks Mekanism's per-entity radiation data so that players with staff radiation protection
 * enabled neither gain a dose nor keep one. radiate is cancelled before its own code runs. update
 * first clears the stored radiation and then runs its own code.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.compat.MekanismRadiationCompat;
import com.lanvera.useless.stretcher.compat.StaffRadiationProtection;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "mekanism.common.lib.radiation.capability.RadiationEntity", remap = false)
public abstract class StaffRadiationEntityMixin {

    /**
     * Shadows the living entity that this radiation data belongs to.
     */
    @Shadow @Final private LivingEntity entity;

    @Inject(method = "radiate", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$preventDose(double magnitude, CallbackInfo ci) {
        // Non-player entities and unprotected players still receive the dose.
        if (entity instanceof Player player
                && StaffRadiationProtection.enabled(player)) {
            ci.cancel();
        }
    }

    @Inject(method = "update", at = @At("HEAD"))
    private void uselessStretcher$clearBeforeEffects(CallbackInfo ci) {
        if (entity instanceof Player player
                && StaffRadiationProtection.enabled(player)) {
            // Running at HEAD clears the dose before the rest of update reads it.
            MekanismRadiationCompat.clear(entity);
        }
    }
}
