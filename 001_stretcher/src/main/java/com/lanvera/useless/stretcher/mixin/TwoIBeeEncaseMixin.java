/*
 * Stops Productive Bees' encaseMob helper for a doll entity by cancelling it at the start. Any
 * other mob passes through unchanged, and @Pseudo applies the mixin only where that class exists.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "cy.jdkdigital.productivebees.util.BeeHelper", remap = false)
public abstract class TwoIBeeEncaseMixin {

    @Inject(method = "encaseMob", at = @At("HEAD"), cancellable = true)
    private static void uselessStretcher$rejectEncase(
            Mob mob,
            Level level,
            Direction direction,
            CallbackInfo ci
    ) {
        if (mob instanceof TwoIDollEntity) {
            // Cancelling at HEAD means nothing in the helper's body runs for the doll.
            ci.cancel();
        }
    }
}
