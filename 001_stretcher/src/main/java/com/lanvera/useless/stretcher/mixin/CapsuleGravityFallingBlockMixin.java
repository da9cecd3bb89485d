/*
 * Injects at the head of FallingBlock's scheduled tick. When
 * CapsuleGravitySupport.shouldKeepStatic approves the block's level, position and state, it
 * cancels the tick, so vanilla never turns the block into a falling entity.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.capsule.CapsuleGravitySupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Captured meteorite sand and gravel in a capsule level does not fall. */
@Mixin(FallingBlock.class)
public abstract class CapsuleGravityFallingBlockMixin {
    /**
     * cancellable = true is what allows the ci.cancel() call below.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$keepStatic(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        if (CapsuleGravitySupport.shouldKeepStatic(level, pos, state)) ci.cancel();
    }
}
