/*
 * Keeps doll entities out of Productive Bees amber blocks in both directions. Capturing a live
 * doll is cancelled, and restoring entity data that contains a doll yields no entity. Both checks
 * run at HEAD, so the original methods never handle the doll.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.TwoICaptureProtection;
import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "cy.jdkdigital.productivebees.common.block.entity.AmberBlockEntity", remap = false)
public abstract class TwoIAmberMixin {

    @Inject(method = "setEntity", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$rejectCapture(Mob mob, CallbackInfo ci) {
        // Cancelling leaves the amber's stored entity as it was.
        if (mob instanceof TwoIDollEntity) {
            ci.cancel();
        }
    }

    @Inject(method = "createEntity", at = @At("HEAD"), cancellable = true)
    private static void uselessStretcher$rejectStoredDoll(
            Level level,
            CompoundTag entityData,
            CallbackInfoReturnable<Entity> cir
    ) {
        // Checking the saved tag covers amber that already holds doll data, where there is no live
        // entity to test with instanceof.
        if (TwoICaptureProtection.containsDoll(entityData)) {
            // Null is returned in place of the entity, so callers get no entity for this data.
            cir.setReturnValue(null);
        }
    }
}
