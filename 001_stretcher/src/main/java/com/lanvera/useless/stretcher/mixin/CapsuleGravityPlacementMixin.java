/*
 * Brackets the four-argument Level.setBlock. The head hook reports each attempt on a ServerLevel
 * before anything changes, and the return hook reports only the attempts that returned true;
 * client levels are never passed on.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.capsule.CapsuleGravitySupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Every block write of a capsule level passes the gravity index: checked before, recorded after success. */
@Mixin(Level.class)
public abstract class CapsuleGravityPlacementMixin {
    /**
     * Runs even for writes that later fail, so beforeNativePlacement also sees attempts that
     * change nothing.
     */
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at = @At("HEAD"))
    private void uselessStretcher$beforePlacement(BlockPos pos, BlockState state, int flags, int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        // The cast to Object lets the mixin class test the real runtime type of the level.
        if ((Object) this instanceof ServerLevel level) CapsuleGravitySupport.beforeNativePlacement(level, pos, state);
    }

    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at = @At("RETURN"))
    private void uselessStretcher$afterPlacement(BlockPos pos, BlockState state, int flags, int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        // getReturnValueZ is setBlock's boolean result; false means nothing was written.
        if (cir.getReturnValueZ() && (Object) this instanceof ServerLevel level) CapsuleGravitySupport.afterSuccessfulPlacement(level, pos, state);
    }
}
