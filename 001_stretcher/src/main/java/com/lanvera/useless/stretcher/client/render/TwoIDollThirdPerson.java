package com.lanvera.useless.stretcher.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

/** Third-person arm pose and palm placement for a held doll. */
public final class TwoIDollThirdPerson {
    private TwoIDollThirdPerson() {}

    /** Puts the holding arm into a fixed forward pose and copies it onto the sleeve. */
    public static void poseArm(PlayerModel<?> model, HumanoidArm side, float age) {
        ModelPart arm = side == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        // Angles are in radians; the yaw is mirrored per side.
        arm.xRot = -0.85F;
        arm.yRot = side == HumanoidArm.RIGHT ? -0.08F : 0.08F;
        arm.zRot = 0.0F;
        (side == HumanoidArm.RIGHT ? model.rightSleeve : model.leftSleeve).copyFrom(arm);
    }

    /** Moves the pose from the arm's pivot to its palm, undoing the arm's rotation. */
    public static void transformToPalm(ModelPart arm, HumanoidArm side, boolean slim, PoseStack pose) {
        // The pose now sits at the arm's pivot with the arm's rotation applied.
        arm.translateAndRotate(pose);
        int direction = side == HumanoidArm.RIGHT ? -1 : 1;
        // Slim arms are narrower, so the palm sits half as far out.
        pose.translate(direction * (slim ? 0.5F : 1.0F) / 16.0F, 0.625F, -0.1375F);
        // translateAndRotate applied rotationZYX(zRot, yRot, xRot). Its conjugate cancels that, so
        // the doll stays upright whatever the arm angle.
        pose.mulPose(new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot).conjugate());
        // Negating Y and Z flips back out of the Y-down model space.
        pose.scale(0.8F, -0.8F, -0.8F);
    }

    public static void render(ItemStack stack, PlayerModel<?> model, HumanoidArm side, boolean slim,
                              PoseStack pose, MultiBufferSource buffers, int light,
                              TwoIDollCarryMotion.Pose motion) {
        render(stack, model, side, slim, pose, buffers, light, motion, TwoIDollWeather.Pose.CLEAR);
    }

    public static void render(ItemStack stack, PlayerModel<?> model, HumanoidArm side, boolean slim,
                              PoseStack pose, MultiBufferSource buffers, int light,
                              TwoIDollCarryMotion.Pose motion, TwoIDollWeather.Pose weather) {
        // Push/pop keeps the palm transform out of the caller's pose.
        pose.pushPose();
        transformToPalm(side == HumanoidArm.RIGHT ? model.rightArm : model.leftArm,
                side, slim, pose);
        TwoIDollItemRenderer.get().renderCarried(stack, pose, buffers, light,
                OverlayTexture.NO_OVERLAY, motion, weather);
        pose.popPose();
    }
}
