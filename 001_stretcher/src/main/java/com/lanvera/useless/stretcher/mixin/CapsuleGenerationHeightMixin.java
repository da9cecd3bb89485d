/*
 * Lets capsule generation override Level.getHeight. At the start of each call it asks
 * CapsuleGenerationContext for a source height, and when one is given it returns that value
 * instead of the level's own heightmap lookup.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.capsule.CapsuleGenerationContext;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class CapsuleGenerationHeightMixin {
    @Inject(method = "getHeight", at = @At("HEAD"), cancellable = true)
    private void capsuleSourceHeight(Heightmap.Types type, int x, int z, CallbackInfoReturnable<Integer> cir) {
        Integer height = CapsuleGenerationContext.sourceHeight((Level) (Object) this, type, x, z);
        // Null means no override for this level and column, so the normal lookup runs unchanged.
        if (height != null) {
            cir.setReturnValue(height);
        }
    }
}
