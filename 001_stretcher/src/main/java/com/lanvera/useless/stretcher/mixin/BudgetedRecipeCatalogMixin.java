/*
 * Routes the alloy furnace recipe catalog through the budgeted catalog. snapshot always returns
 * whatever snapshotOrSchedule gives, prewarm is replaced by a request, and both invalidate
 * overloads, after their own body has run, cancel budgeted work for one level or for all levels.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.stretcher.content.catalog.BudgetedRecipeCatalog;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AlloyFurnaceRecipeCatalog.class)
public abstract class BudgetedRecipeCatalogMixin {
    @Inject(method = "snapshot", at = @At("HEAD"), cancellable = true, require = 1)
    private static void stretcher$nonBlockingQuery(Level level, CallbackInfoReturnable<Object> cir) {
        // Setting the return value at HEAD cancels the original snapshot, so its own computation
        // never runs.
        cir.setReturnValue(BudgetedRecipeCatalog.snapshotOrSchedule(level));
    }

    @Inject(method = "prewarm", at = @At("HEAD"), cancellable = true, require = 1)
    private static void stretcher$coalescePrewarm(Level level, CallbackInfo ci) {
        BudgetedRecipeCatalog.request(level);
        ci.cancel();
    }

    @Inject(method = "invalidate()V", at = @At("RETURN"), require = 1)
    private static void stretcher$cancelAll(CallbackInfo ci) { BudgetedRecipeCatalog.cancelAll(); }

    @Inject(method = "invalidate(Lnet/minecraft/world/level/Level;)V", at = @At("RETURN"), require = 1)
    private static void stretcher$cancel(Level level, CallbackInfo ci) {
        // A null level is treated like the no-argument invalidate and cancels work for every
        // level.
        if (level == null) BudgetedRecipeCatalog.cancelAll();
        else BudgetedRecipeCatalog.cancel(level);
    }
}
