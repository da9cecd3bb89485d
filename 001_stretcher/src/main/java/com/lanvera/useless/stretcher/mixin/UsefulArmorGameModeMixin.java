/*
 * Refuses game mode changes to anything but creative for a server player that
 * UsefulArmorController.hasCompleteSet reports as wearing the full set. Requests for creative, and
 * players without the set, go through to vanilla.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.event.UsefulArmorController;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
public abstract class UsefulArmorGameModeMixin {
    /**
     * The player this game mode object belongs to, shadowed so the set check runs on that player.
     */
    @Shadow @Final protected ServerPlayer player;

    /**
     * A player wearing the complete set cannot be switched to any mode other than creative.
     */
    @Inject(method = "changeGameModeForPlayer", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$lockCreative(final GameType requested, final CallbackInfoReturnable<Boolean> callback) {
        if (requested != GameType.CREATIVE && UsefulArmorController.hasCompleteSet(this.player)) {
            // false is vanilla's answer for a change that did not happen. For example, /gamemode
            // survival on such a player leaves the mode as it was.
            callback.setReturnValue(false);
        }
    }
}
