/*
 * Lets doll entities veto two Entity operations. setRemoved is cancelled when the doll's
 * blocksDestructiveRemoval rejects the reason, and setPosRaw is cancelled when
 * blocksInvalidPosition rejects the coordinates. Both checks run at HEAD, and every other entity
 * type is untouched.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class TwoIDollRemovalGuardMixin {

    @Inject(method = "setRemoved", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$guardDollRemoval(Entity.RemovalReason reason, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class has no compile-time relation
        // to TwoIDollEntity.
        if ((Object) this instanceof TwoIDollEntity doll
                && doll.blocksDestructiveRemoval(reason)) {
            ci.cancel();
        }
    }

    @Inject(method = "setPosRaw", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$guardDollPosition(
            double x,
            double y,
            double z,
            CallbackInfo ci
    ) {
        if ((Object) this instanceof TwoIDollEntity doll
                && doll.blocksInvalidPosition(x, y, z)) {
            // A cancelled setPosRaw leaves the doll's stored position unchanged, so the rejected
            // coordinates are never written.
            ci.cancel();
        }
    }
}
