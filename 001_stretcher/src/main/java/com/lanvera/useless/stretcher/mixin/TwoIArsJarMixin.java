/*
 * Keeps doll entities out of Ars Nouveau mob jars. Both methods that take a live entity,
 * setEntityData and writeSimple, are stopped for a doll, and loading a stored tag that contains a
 * doll returns no entity.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.TwoICaptureProtection;
import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.hollingsworth.arsnouveau.common.block.tile.MobJarTile", remap = false)
public abstract class TwoIArsJarMixin {

    @Inject(method = "setEntityData", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$rejectCapture(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof TwoIDollEntity) {
            // False is reported in place of the original result, and the jar's own logic does not
            // run for the doll.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "writeSimple", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$rejectSimpleCapture(Entity entity, CallbackInfo ci) {
        // Covers the second method that takes a live entity. It returns nothing, so the call is
        // simply cancelled.
        if (entity instanceof TwoIDollEntity) {
            ci.cancel();
        }
    }

    @Inject(method = "loadEntityFromTag", at = @At("HEAD"), cancellable = true)
    private static void uselessStretcher$rejectStoredDoll(
            Level level,
            CompoundTag entityData,
            CallbackInfoReturnable<Entity> cir
    ) {
        // The tag is checked rather than an entity, which catches jar data that already holds a
        // doll.
        if (TwoICaptureProtection.containsDoll(entityData)) {
            // Null stands in for the loaded entity, so no doll is created from this tag.
            cir.setReturnValue(null);
        }
    }
}
