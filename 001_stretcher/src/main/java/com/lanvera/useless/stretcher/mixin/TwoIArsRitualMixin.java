/*
 * Makes Ars Nouveau's mob capture ritual treat doll entities as not jarrable, by answering false
 * from canJar before its own checks. Other entities keep the original result.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.hollingsworth.arsnouveau.common.ritual.RitualMobCapture", remap = false)
public abstract class TwoIArsRitualMixin {

    @Inject(method = "canJar", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$rejectDoll(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof TwoIDollEntity) {
            // The ritual's own tests are skipped for the doll.
            cir.setReturnValue(false);
        }
    }
}
