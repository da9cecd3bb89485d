/*
 * Wraps each asyncTick call that LDLib2's async thread data makes inside its searching task. Each
 * call is first offered to Mbd2MainThreadSyncCompat.defer, along with the shadowed server level
 * and a lambda that replays it. When defer returns true, the compat layer runs that lambda itself.
 */
package com.lanvera.useless.stretcher.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.lanvera.useless.stretcher.compat.Mbd2MainThreadSyncCompat;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

@Pseudo
@Mixin(targets = "com.lowdragmc.lowdraglib2.async.AsyncThreadData", remap = false)
public abstract class Mbd2AsyncSyncMixin {
    @Shadow
    @Final
    public ServerLevel serverLevel;

    @WrapOperation(method = "searchingTask", at = @At(value = "INVOKE", target = "Lcom/lowdragmc/lowdraglib2/async/IAsyncLogic;asyncTick(J)V", remap = false), remap = false)
    private void stretcher$syncMachinesOnServer(@Coerce Object holder, long period, Operation<Void> original) {
        // If defer returns false, the tick runs here on the current thread. Without this line the
        // holder would skip that tick entirely.
        if (!Mbd2MainThreadSyncCompat.defer(this.serverLevel, holder, () -> original.call(new Object[]{holder, period}))) {
            original.call(new Object[]{holder, period});
        }
    }
}
