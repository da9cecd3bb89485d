/*
 * Rewrites the computation system entity's controller panel state after its getter returns: for a
 * CompactC9BlockEntity the returned value goes through CompactHostPanelState.levelNine with true,
 * and other entities keep the original value.
 */
package com.lanvera.useless.mixin.compact;

import com.lanvera.useless.compat.neoecoae.compact.entity.CompactC9BlockEntity;
import com.lanvera.useless.compat.neoecoae.compact.ui.CompactHostPanelState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
        targets = "cn.dancingsnow.neoecoae.blocks.entity.computation.ECOComputationSystemBlockEntity",
        remap = false
)
public abstract class ComputationHostPanelCompactMixin {
    @Inject(
            method = "getComputationControllerPanelState",
            at = @At("RETURN"),
            require = 0,
            remap = false,
            cancellable = true
    )
    private void uselessMod$compactHardware(CallbackInfoReturnable<Object> cir) {
        // Casting through Object lets the instanceof compile, since the mixin class itself is
        // unrelated to the entity type.
        if ((Object) this instanceof CompactC9BlockEntity) {
            cir.setReturnValue(CompactHostPanelState.levelNine(cir.getReturnValue(), true));
        }
    }
}
