// Stand-in for the host game's net.minecraft.client.renderer.entity.layers.ItemInHandLayer: only the members this project calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends RenderLayer<T, M> {
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T livingEntity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        boolean rightHanded = livingEntity.getMainArm() == HumanoidArm.RIGHT;
        ItemStack left = rightHanded ? livingEntity.getOffhandItem() : livingEntity.getMainHandItem();
        ItemStack right = rightHanded ? livingEntity.getMainHandItem() : livingEntity.getOffhandItem();
        if (left.isEmpty() && right.isEmpty()) return;
        // The game halves the pose here for a baby model; this stub applies no baby scaling.
        poseStack.pushPose();
        renderArmWithItem(livingEntity, right, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, HumanoidArm.RIGHT, poseStack, buffer, packedLight);
        renderArmWithItem(livingEntity, left, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, HumanoidArm.LEFT, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    /** Places the item at the hand; drawing it is a no-op. */
    protected void renderArmWithItem(LivingEntity livingEntity, ItemStack itemStack, ItemDisplayContext displayContext,
                                     HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (itemStack.isEmpty()) return;
        poseStack.pushPose();
        // itemInHandRenderer is never used here; the game also rotates the pose to the grip and
        // draws the item through it.
        getParentModel().translateToHand(arm, poseStack);
        poseStack.popPose();
    }
}
