/*
 * Replaces the vanilla held-item render when a client player holds the doll item and the layer's
 * parent model is a PlayerModel. It samples carry motion and weather for the current partial tick.
 * It passes them, with the arm and a slim-skin flag, to TwoIDollThirdPerson.render, then cancels
 * vanilla. Any other stack, entity or model falls through to vanilla.
 */
package com.lanvera.useless.stretcher.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lanvera.useless.stretcher.client.render.TwoIDollCarryMotion;
import com.lanvera.useless.stretcher.client.render.TwoIDollThirdPerson;
import com.lanvera.useless.stretcher.client.render.TwoIDollWeather;
import com.lanvera.useless.stretcher.init.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class TwoIHeldDollMixin {
    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$renderDoll(final LivingEntity entity, final ItemStack stack, final ItemDisplayContext displayContext,
                                             final HumanoidArm arm, final PoseStack poseStack,
                                             final MultiBufferSource buffer, final int packedLight,
                                             final CallbackInfo callback) {
        // Other items and non-player entities return early, leaving the vanilla draw to run.
        if (!stack.is(ModItems.TWO_I_DOLL.get()) || !(entity instanceof AbstractClientPlayer player)) return;
        // The cast through Object is needed because the mixin class is not declared as the layer
        // type. A non-player parent model also falls back to vanilla.
        if (!(((ItemInHandLayer<?, ?>) (Object) this).getParentModel() instanceof PlayerModel<?> model)) return;
        // Taking the partial tick from the client timer keeps the motion and weather samples
        // smooth between game ticks.
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        // The player's UUID hash is passed to the weather sample as a per-player constant.
        TwoIDollThirdPerson.render(stack, model, arm, player.getSkin().model() == PlayerSkin.Model.SLIM,
                poseStack, buffer, packedLight, TwoIDollCarryMotion.sample(player, partial),
                TwoIDollWeather.sample(player, player.level(), player.blockPosition(), partial,
                        player.getUUID().hashCode()));
        // The cancel comes only after the custom render, so vanilla never draws the item a second
        // time.
        callback.cancel();
    }
}
