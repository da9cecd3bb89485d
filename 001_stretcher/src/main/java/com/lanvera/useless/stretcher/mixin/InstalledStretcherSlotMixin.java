/*
 * Lets a placement guard override whether a pattern slot accepts a stack. mayPlace asks the guard
 * first; a non-null answer becomes the result and skips the original, while null means no decision
 * and the original mayPlace runs unchanged.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.inventory.slot.PatternSlotItemHandler;
import com.lanvera.useless.stretcher.content.ae.InstalledStretcherPlacementGuard;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PatternSlotItemHandler.class)
public abstract class InstalledStretcherSlotMixin {
    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$accept(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        Boolean decision = InstalledStretcherPlacementGuard.mayPlace((SlotItemHandler) (Object) this, stack);
        if (decision != null) cir.setReturnValue(decision);
    }
}
