/*
 * Mixin into EntitySection that stops an entity from leaving its section whenever
 * TwoILifecycleGuard.blocks reports true. The section callback mixin wraps vanilla moves and
 * removals of a doll in TwoILifecycleGuard.allow.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.TwoILifecycleGuard;

import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntitySection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntitySection.class)
public abstract class TwoIDollSectionGuardMixin {
    /**
     * Refuses to take an entity out of its section while the lifecycle guard blocks it.
     */
    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void protectLiveDoll(final EntityAccess entity, final CallbackInfoReturnable<Boolean> callback) {
        if (TwoILifecycleGuard.blocks(entity)) {
            // Setting a return value in a cancellable HEAD inject ends the method before vanilla
            // runs, so the entity stays stored and the caller gets false.
            callback.setReturnValue(false);
        }
    }
}
