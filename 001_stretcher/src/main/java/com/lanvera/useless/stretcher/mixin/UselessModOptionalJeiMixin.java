/*
 * Without JEI, replaces the client setup's recipe-catalog-ready handler with a direct
 * attack-damage refresh for the local player.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.content.items.EndlessBeafItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.lanvera.useless.init.ClientSetup", remap = false)
public abstract class UselessModOptionalJeiMixin {
    @Inject(method = "onRecipeCatalogReady", at = @At("HEAD"), cancellable = true)
    private static void stretcher$refreshWithoutJei(CallbackInfo callback) {
        // With JEI loaded, returning without cancelling lets the original handler run unchanged.
        if (ModList.get().isLoaded("jei")) {
            return;
        }
        LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        // With no local player, the refresh is skipped but the original handler is still
        // cancelled.
        if (player != null) {
            EndlessBeafItem.refreshAttackDamage(player);
        }
        // Cancelling at HEAD skips the whole original handler body.
        callback.cancel();
    }
}
