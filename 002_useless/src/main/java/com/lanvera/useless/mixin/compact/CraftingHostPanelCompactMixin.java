/*
 * Mirrors the computation patch for the crafting system entity: after its controller panel-state
 * getter returns, a CompactF9BlockEntity has that value replaced by
 * CompactHostPanelState.levelNine with false.
 */
package com.lanvera.useless.mixin.compact;

import com.lanvera.useless.compat.neoecoae.compact.entity.CompactF9BlockEntity;
import com.lanvera.useless.compat.neoecoae.compact.ui.CompactHostPanelState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
        targets = "cn.dancingsnow.neoecoae.blocks.entity.crafting.ECOCraftingSystemBlockEntity",
        remap = false
)
public abstract class CraftingHostPanelCompactMixin {
    /**
     * With require = 0, a missing target method is skipped rather than failing mixin application,
     * so the getter simply stays unpatched.
     */
    @Inject(
            method = "getCraftingControllerPanelState",
            at = @At("RETURN"),
            require = 0,
            remap = false,
            cancellable = true
    )
    private void uselessMod$compactHardware(CallbackInfoReturnable<Object> cir) {
        if ((Object) this instanceof CompactF9BlockEntity) {
            cir.setReturnValue(CompactHostPanelState.levelNine(cir.getReturnValue(), false));
        }
    }
}
