/*
 * Hooks static methods of an external item class by name, with remapping off, each at its head.
 * When the target is a TwoIDollEntity they are cut short: both predicate checks answer true, the
 * force kill answers false, and forced death and storage removal return without running. require =
 * 0 lets a hook whose target method is absent be skipped without failing the load. Any other
 * target falls through to the original code.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Shields the doll from every step of the item's kill chain; each hook is optional. */
@Mixin(targets = "com.lanvera.useless.content.items.EndlessBeafItem", remap = false)
public abstract class TwoIDollUselessKillGuardMixin {

    // The doll always counts as a protected target.
    @Inject(method = "isProtectedTarget", at = @At("HEAD"), cancellable = true, require = 0)
    private static void uselessStretcher$skipProtectedCandidate(final Player player,
                                                               final Entity target,
                                                               final CallbackInfoReturnable<Boolean> callback) {
        // Forcing true at the head means the method's own protection rules are never consulted for
        // the doll.
        if (target instanceof TwoIDollEntity) callback.setReturnValue(true);
    }

    // The doll always counts as blacklisted for force kills.
    @Inject(method = "isForceKillBlacklisted", at = @At("HEAD"), cancellable = true, require = 0)
    private static void uselessStretcher$rejectBlacklisted(final Entity target,
                                                           final CallbackInfoReturnable<Boolean> callback) {
        // setReturnValue ends the method at once, so its own blacklist lookup never runs for the
        // doll.
        if (target instanceof TwoIDollEntity) callback.setReturnValue(true);
    }

    // Force kill on the doll reports failure.
    @Inject(method = "forceKillLivingEntity", at = @At("HEAD"), cancellable = true, require = 0)
    private static void uselessStretcher$rejectForceKill(final ItemStack stack,
                                                         final LivingEntity target,
                                                         final Player player,
                                                         final CallbackInfoReturnable<Boolean> callback) {
        // false is the failure answer for the caller, and the whole kill body is skipped.
        if (target instanceof TwoIDollEntity) callback.setReturnValue(false);
    }

    // Forced death of the doll is skipped.
    @Inject(method = "forceDie", at = @At("HEAD"), cancellable = true, require = 0)
    private static void uselessStretcher$rejectForceDie(final ServerLevel level,
                                                        final LivingEntity target,
                                                        final DamageSource source,
                                                        final boolean dropLoot,
                                                        final CallbackInfo callback) {
        // Void method, so cancel returns before any death handling or loot drop, whatever dropLoot
        // says.
        if (target instanceof TwoIDollEntity) callback.cancel();
    }

    // The doll is never taken out of server entity storage.
    @Inject(method = "removeEntityFromServerStorage", at = @At("HEAD"), cancellable = true, require = 0)
    private static void uselessStretcher$rejectStorageRemoval(final ServerLevel level, final Entity entity,
                                                              final CallbackInfo callback) {
        // Cancelling here keeps the doll in server storage even when this method is called
        // directly, not only after the earlier hooks.
        if (entity instanceof TwoIDollEntity) callback.cancel();
    }
}
