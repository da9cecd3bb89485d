/*
 * Client renderer that draws a reward entity as a turning, bobbing item, taking the stack and
 * level from the entity and the item renderer from the context. The pose is pushed before the
 * transforms and popped before the base render, so only the item moves.
 */
package com.lanvera.useless.stretcher.client.render;

import com.lanvera.useless.stretcher.content.entity.StaffLeafRewardEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

/** Draws the leaf reward as its display item (staff or doll), slowly turning and bobbing. */
public final class StaffLeafRewardRenderer extends EntityRenderer<StaffLeafRewardEntity> {
    private final ItemRenderer itemRenderer;

    public StaffLeafRewardRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        // A small shadow under the floating item.
        this.shadowRadius = 0.15F;
    }

    @Override
    public void render(StaffLeafRewardEntity reward, float yaw, float partial, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        // Whole ticks plus the partial-tick fraction keep the motion smooth between ticks;
        // tickCount 10 at partial 0.5 gives 10.5.
        float age = reward.tickCount + partial;
        poseStack.pushPose();
        // The sine of age/12 repeats about every 75 ticks, so the item bobs between 0.29 and 0.41
        // blocks above the entity's origin.
        poseStack.translate(0.0F, 0.35F + Mth.sin(age / 12.0F) * 0.06F, 0.0F);
        // At 2 degrees per tick the item makes a full turn every 180 ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 2.0F));
        // The entity id is passed as the model seed, so the same reward is drawn the same way from
        // frame to frame.
        itemRenderer.renderStatic(reward.getDisplayStack(), ItemDisplayContext.GROUND, light,
                OverlayTexture.NO_OVERLAY, poseStack, buffers, reward.level(), reward.getId());
        poseStack.popPose();
        // This runs after popPose, so the base renderer's own drawing is not bobbed or turned.
        super.render(reward, yaw, partial, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(StaffLeafRewardEntity reward) {
        // The item draws its own textures through renderStatic, but the abstract getter still
        // needs a value, so the block atlas is returned.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
