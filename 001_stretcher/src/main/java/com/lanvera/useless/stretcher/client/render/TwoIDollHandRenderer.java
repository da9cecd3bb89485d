/*
 * Takes over the first-person hand render when the held item is the doll. renderHand places the
 * pose from hand side, swing and equip progress, then calls renderOnPalm with live carry motion
 * and weather and cancels the normal hand render. The renderOnPalm overloads fill in a still pose,
 * clear weather and the current animation time until the full version draws the player's arm and
 * sleeve, then the doll at the palm. Arm models are baked lazily into two static caches that
 * reload clears.
 */
package com.lanvera.useless.stretcher.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.lanvera.useless.stretcher.init.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/**
 * Replaces the first-person hand render while holding the doll with the
 * player's arm and the doll resting on its palm.
 */
@EventBusSubscriber(modid = "useless_stretcher", value = Dist.CLIENT)
public final class TwoIDollHandRenderer {

    /**
     * One cached model per arm shape, created on first use.
     */
    private static PlayerModel<LivingEntity> wide;
    private static PlayerModel<LivingEntity> slim;

    private TwoIDollHandRenderer() {
    }

    /** Drops the cached arm models so they are baked again on next use. */
    static void reload() {
        // The next renderOnPalm bakes new models from the current model set.
        wide = slim = null;
    }

    @SubscribeEvent
    public static void renderHand(RenderHandEvent event) {
        // Any other item leaves the normal hand render untouched.
        if (!event.getItemStack().is(ModItems.TWO_I_DOLL.get())) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // The off hand uses the arm opposite the player's main arm.
        HumanoidArm side = event.getHand() == InteractionHand.MAIN_HAND ? player.getMainArm()
                : player.getMainArm().getOpposite();
        // Mirrors every x offset and rotation for the left arm.
        int dir = side == HumanoidArm.RIGHT ? 1 : -1;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Follow the swing and equip progress with a small, damped offset.
        float swing = Mth.sin(Mth.sqrt(event.getSwingProgress()) * Mth.PI);
        // Full equip progress lowers the hand by a further 0.62.
        pose.translate(dir * (0.34F - 0.05F * swing), -0.35F - 0.62F * event.getEquipProgress() + 0.04F * swing,
                -0.88F);
        pose.mulPose(Axis.YP.rotationDegrees(dir * (5F - 8F * swing)));
        pose.mulPose(Axis.ZP.rotationDegrees(dir * -3F * swing));
        renderOnPalm(event.getItemStack(), side, player.getSkin(), !player.isInvisible(),
                player.isModelPartShown(side == HumanoidArm.RIGHT
                        ? PlayerModelPart.RIGHT_SLEEVE : PlayerModelPart.LEFT_SLEEVE),
                pose, event.getMultiBufferSource(), event.getPackedLight(),
                TwoIDollCarryMotion.sample(player, event.getPartialTick()),
                TwoIDollWeather.sample(player, player.level(), player.blockPosition(),
                        event.getPartialTick(), player.getUUID().hashCode()));
        pose.popPose();

        // Canceling after drawing stops the normal hand from being drawn as well.
        event.setCanceled(true);
    }

    /**
     * Shared palm geometry: draws the arm (if visible) and the doll resting on
     * it in the current pose.
     */
    public static void renderOnPalm(ItemStack stack, HumanoidArm side, PlayerSkin skin, boolean armVisible,
            boolean sleeveVisible, PoseStack pose, MultiBufferSource buffers, int light) {
        // The shorter overloads only supply defaults: no motion, clear weather, then the current
        // animation time.
        renderOnPalm(stack, side, skin, armVisible, sleeveVisible, pose, buffers, light, TwoIDollCarryMotion.Pose.STILL);
    }

    public static void renderOnPalm(ItemStack stack, HumanoidArm side, PlayerSkin skin, boolean armVisible,
            boolean sleeveVisible, PoseStack pose, MultiBufferSource buffers, int light,
            TwoIDollCarryMotion.Pose carryMotion) {
        renderOnPalm(stack, side, skin, armVisible, sleeveVisible, pose, buffers, light, carryMotion,
                TwoIDollWeather.Pose.CLEAR);
    }

    public static void renderOnPalm(ItemStack stack, HumanoidArm side, PlayerSkin skin, boolean armVisible,
            boolean sleeveVisible, PoseStack pose, MultiBufferSource buffers, int light,
            TwoIDollCarryMotion.Pose carryMotion, TwoIDollWeather.Pose weatherPose) {
        renderOnPalm(stack, side, skin, armVisible, sleeveVisible, pose, buffers, light, carryMotion, weatherPose,
                TwoIDollItemRenderer.animationTime());
    }

    public static void renderOnPalm(ItemStack stack, HumanoidArm side, PlayerSkin skin, boolean armVisible,
            boolean sleeveVisible, PoseStack pose, MultiBufferSource buffers, int light,
            TwoIDollCarryMotion.Pose carryMotion, TwoIDollWeather.Pose weatherPose, float animationTime) {
        if (armVisible) {
            // Slim skins use the thinner arm model.
            boolean slimArm = skin.model() == PlayerSkin.Model.SLIM;
            EntityModelSet models = Minecraft.getInstance().getEntityModels();
            PlayerModel<LivingEntity> model;
            if (slimArm) {
                if (slim == null) {
                    slim = new PlayerModel<>(models.bakeLayer(ModelLayers.PLAYER_SLIM), true);
                }
                model = slim;
            } else {
                if (wide == null) {
                    wide = new PlayerModel<>(models.bakeLayer(ModelLayers.PLAYER), false);
                }
                model = wide;
            }
            ModelPart arm = side == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
            ModelPart sleeve = side == HumanoidArm.RIGHT ? model.rightSleeve : model.leftSleeve;
            // The models are shared and may hold a pose from earlier use. Resetting and zeroing
            // the arm puts it at the palm origin, and the sleeve copies that pose.
            arm.resetPose();
            arm.setPos(0F, 0F, 0F);
            sleeve.copyFrom(arm);
            pose.pushPose();
            int dir = side == HumanoidArm.RIGHT ? 1 : -1;
            // A slim arm is a pixel narrower, so it shifts half a pixel sideways instead of a
            // whole one.
            pose.translate(dir * (slimArm ? 0.5F : 1F) / 16F, -0.1375F, 0.625F);
            // Turning -90° about X lays the arm forward, away from the camera.
            pose.mulPose(Axis.XP.rotationDegrees(-90F));
            arm.render(pose, buffers.getBuffer(RenderType.entitySolid(skin.texture())), light,
                    OverlayTexture.NO_OVERLAY);
            // The sleeve uses a translucent layer and is drawn only when that sleeve part is
            // shown.
            if (sleeveVisible) {
                sleeve.render(pose, buffers.getBuffer(RenderType.entityTranslucent(skin.texture())), light,
                        OverlayTexture.NO_OVERLAY);
            }
            pose.popPose();
        }

        // This runs outside the arm's push/pop, so the doll uses the hand pose and not the arm's
        // own rotation.
        TwoIDollItemRenderer.get().renderCarried(stack, pose, buffers, light, OverlayTexture.NO_OVERLAY, carryMotion,
                weatherPose, animationTime);
    }
}
