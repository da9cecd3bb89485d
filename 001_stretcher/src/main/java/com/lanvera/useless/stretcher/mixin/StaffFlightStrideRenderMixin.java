/*
 * Replaces every read of an entity's walkAnimation field inside LivingEntityRenderer.render with a
 * redirected lookup. Client players get the state from StaffFlightStrideClient when it returns
 * one, and all other entities keep their own.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.client.StaffFlightStrideClient;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.WalkAnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** A player flying under the staff swings its limbs by its flight stride instead of its walk animation. */
@Mixin(LivingEntityRenderer.class)
public abstract class StaffFlightStrideRenderMixin {
    @Redirect(method = "render", at = @At(value = "FIELD",
            target = "Lnet/minecraft/world/entity/LivingEntity;walkAnimation:Lnet/minecraft/world/entity/WalkAnimationState;"))
    private WalkAnimationState uselessStretcher$flightStride(LivingEntity entity) {
        WalkAnimationState stride = entity instanceof AbstractClientPlayer player ? StaffFlightStrideClient.animation(player) : null;
        // A null from StaffFlightStrideClient means there is no flight stride, so the entity's
        // real walk animation is used.
        return stride != null ? stride : entity.walkAnimation;
    }
}
