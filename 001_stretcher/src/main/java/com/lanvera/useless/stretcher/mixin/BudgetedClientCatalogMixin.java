/*
 * Replaces the target client setup's client tick handler: at the head of onClientTick the client
 * catalog lifecycle is ticked and the call is cancelled, so the original handler body never runs.
 * require = 1 makes a missing injection point an error rather than a silent skip.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.client.ClientCatalogLifecycle;

import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.lanvera.useless.init.ClientSetup", remap = false, priority = 1100)
public abstract class BudgetedClientCatalogMixin {
    @Inject(method = "onClientTick", at = @At("HEAD"), cancellable = true, require = 1)
    private static void stretcher$clientBarrier(ClientTickEvent.Post event, CallbackInfo ci) {
        ClientCatalogLifecycle.tick();
        ci.cancel();
    }
}
