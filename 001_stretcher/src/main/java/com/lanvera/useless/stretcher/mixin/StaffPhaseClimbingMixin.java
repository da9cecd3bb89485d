/*
 * Makes LivingEntity.onClimbable return false for any player that StaffPhaseManager reports as
 * ignoring movement collision. All other entities keep the normal climbable result.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.StaffPhaseManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class StaffPhaseClimbingMixin {
    @Inject(method = "onClimbable", at = @At("HEAD"), cancellable = true)
    private void preventClimbSlowdown(CallbackInfoReturnable<Boolean> returnable) {
        // Setting the return value at HEAD cancels the method, so the vanilla climbable checks
        // never run for that player.
        if ((Object) this instanceof Player player && StaffPhaseManager.ignoresMovementCollision(player)) {
            returnable.setReturnValue(false);
        }
    }
}
