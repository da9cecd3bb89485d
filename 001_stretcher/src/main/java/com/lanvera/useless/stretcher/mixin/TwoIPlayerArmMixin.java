/*
 * Runs at the tail of PlayerModel.setupAnim, after vanilla has posed the limbs. It re-poses each
 * arm holding the doll item through TwoIDollThirdPerson.poseArm with the age in ticks. The main
 * and off hand are checked separately, so both arms are posed when both hold a doll.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.client.render.TwoIDollThirdPerson;
import com.lanvera.useless.stretcher.init.ModItems;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class TwoIPlayerArmMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void uselessStretcher$carryDoll(final LivingEntity living, final float swing, final float swingAmount,
                                            final float ageInTicks, final float yaw, final float pitch,
                                            final CallbackInfo callback) {
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        if (living.getMainHandItem().is(ModItems.TWO_I_DOLL.get())) {
            TwoIDollThirdPerson.poseArm(model, living.getMainArm(), ageInTicks);
        }
        if (living.getOffhandItem().is(ModItems.TWO_I_DOLL.get())) {
            // The off hand is on the side opposite the main arm. For example, a left-handed player
            // with the doll in the off hand gets the right arm posed.
            TwoIDollThirdPerson.poseArm(model, living.getMainArm().getOpposite(), ageInTicks);
        }
    }
}
