package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the doll from being captured into a spawn egg. require = 0 lets the hook be skipped when
 * the target method is missing.
 */
@Mixin(targets = "com.lanvera.useless.utils.UselessItemUtils", remap = false)
public abstract class TwoIDollSpawnEggMixin {
    /**
     * Cancelling at head means no egg is made for the doll; every other entity reaches the
     * original unchanged. remap = false on the class because the target is not a Minecraft class.
     */
    @Inject(method = "tryCaptureSpawnEgg", at = @At("HEAD"), cancellable = true, require = 0)
    private static void uselessStretcher$skipDoll(final LivingEntity killed, final ItemStack tool, final Player player,
                                                  final CallbackInfo callback) {
        if (killed instanceof TwoIDollEntity) callback.cancel();
    }
}
