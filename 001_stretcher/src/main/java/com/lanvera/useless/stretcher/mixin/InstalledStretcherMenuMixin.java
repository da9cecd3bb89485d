/*
 * Widens the advanced alloy furnace menu's move-to-machine check so stretcher items are routed to
 * the machine the same way encoded patterns are, by replacing the single isEncodedPattern call
 * inside tryMoveToMachine.
 */
package com.lanvera.useless.stretcher.mixin;

import appeng.api.crafting.PatternDetailsHelper;

import com.lanvera.useless.content.menus.AdvancedAlloyFurnaceMenu;
import com.lanvera.useless.stretcher.content.ae.InstalledStretcherPatterns;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(AdvancedAlloyFurnaceMenu.class)
public abstract class InstalledStretcherMenuMixin {

        @Redirect(
                method = "tryMoveToMachine",
                at = @At(
                        value = "INVOKE",
                        target = "Lappeng/api/crafting/PatternDetailsHelper;isEncodedPattern(Lnet/minecraft/world/item/ItemStack;)Z"
                )
        )
        private boolean uselessStretcher$route(ItemStack itemStack) {
                // The stretcher test runs first, and every other stack still gets the original
                // answer from PatternDetailsHelper.
                return InstalledStretcherPatterns.isStretcher(itemStack)
                        || PatternDetailsHelper.isEncodedPattern(itemStack);
        }
}
