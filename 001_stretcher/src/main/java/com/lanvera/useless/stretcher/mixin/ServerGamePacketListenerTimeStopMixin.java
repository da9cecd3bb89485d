/*
 * Injects at the head of the server packet listener's tick, which runs once per tick for each
 * connection, with the shadowed player field giving the hook that connection's ServerPlayer.
 */
package com.lanvera.useless.stretcher.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerTimeStopMixin {
    @Shadow
    public ServerPlayer player;

    @Inject(method = "tick", at = @At("HEAD"))
    private void uselessStretcher$tickStaffHolder(CallbackInfo callback) {

    }
}
