/*
 * Makes the advanced alloy furnace block entity's anonymous item handler accept stretcher items in
 * any slot, ahead of the handler's own isItemValid check.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.ae.InstalledStretcherPatterns;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The target is the block entity's anonymous class named by its binary name $2, so the mixin is
 * bound to whichever anonymous class carries that number.
 */
@Mixin(
        targets = "com.lanvera.useless.content.blockentities.AdvancedAlloyFurnaceBlockEntity$2"
)
public abstract class InstalledStretcherTerminalMixin {

        @Inject(method = "isItemValid", at = @At("HEAD"), cancellable = true)
        private void uselessStretcher$accept(
                int slot,
                ItemStack itemStack,
                CallbackInfoReturnable<Boolean> cir
        ) {
                // Non-stretcher stacks fall through to the handler's own rule.
                if (InstalledStretcherPatterns.isStretcher(itemStack)) cir.setReturnValue(true);
        }
}
