/*
 * Cancels EntityTickList.remove at its head for any entity that TwoILifecycleGuard.blocks, so a
 * guarded entity keeps ticking.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.TwoILifecycleGuard;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTickList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps an entity in the ticking list while the lifecycle guard blocks its removal.
 */
@Mixin(EntityTickList.class)
public abstract class TwoIDollTickListGuardMixin {
    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void protectLiveDoll(final Entity entity, final CallbackInfo callback) {
        // remove returns void, so cancel alone is enough here, unlike the section guard, which
        // must supply false.
        if (TwoILifecycleGuard.blocks(entity)) callback.cancel();
    }
}
