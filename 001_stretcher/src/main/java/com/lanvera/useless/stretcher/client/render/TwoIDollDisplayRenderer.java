/*
 * Draws the doll on its display block using the shared doll model. Each frame it seeds the idle
 * animation and weather from a value derived from the block position, places the model on top of
 * the block, and turns it. The turn combines the block state's ROTATION steps with the block
 * entity's own time-based rotation.
 */
package com.lanvera.useless.stretcher.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.lanvera.useless.stretcher.content.block.TwoIDollDisplayBlock;
import com.lanvera.useless.stretcher.content.blockentity.TwoIDollDisplayBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** Renders the doll on its display block, turned by the block's rotation plus the block entity's own rotation. */
public final class TwoIDollDisplayRenderer implements BlockEntityRenderer<TwoIDollDisplayBlockEntity> {

    private final TwoIDollRenderer.Model model;

    public TwoIDollDisplayRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new TwoIDollRenderer.Model(context.bakeLayer(TwoIDollRenderer.LAYER));
    }

    @Override
    public void render(TwoIDollDisplayBlockEntity doll, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        // floorMod keeps the offset in 0..1599 even for negative hashes, so neighbouring displays
        // animate out of step.
        float offset = Math.floorMod(doll.getBlockPos().hashCode(), 1600);
        model.setupDecoration(TwoIDollItemRenderer.animationTime() + offset);
        // The block entity is the sampling key and the position hash is the seed, matching the
        // animation offset.
        model.applyWeather(
                TwoIDollWeather.sample(doll, doll.getLevel(), doll.getBlockPos(), partialTick,
                        doll.getBlockPos().hashCode()),
                TwoIDollItemRenderer.animationTime() + offset);
        pose.pushPose();
        // Centre horizontally in the block.
        pose.translate(0.5D, 0.93F, 0.5D);
        // Without a level the time-based rotation is taken at time 0.
        double time = doll.getLevel() == null ? 0D : doll.getLevel().getGameTime() + partialTick;
        // Each ROTATION step turns the doll -22.5°, and the block entity's rotation is added on
        // top.
        pose.mulPose(Axis.YP.rotationDegrees(-22.5F * doll.getBlockState().getValue(TwoIDollDisplayBlock.ROTATION)
                + doll.rotationAt(time)));
        // Negative Y and Z flip into the model's space, as transformToHead does, at 0.62 scale.
        pose.scale(0.62F, -0.62F, -0.62F);
        model.renderToBuffer(pose,
                buffers.getBuffer(RenderType.entityCutoutNoCull(TwoIDollSkin.texture(model.blink()))),
                light, overlay);
        model.renderAccessories(pose, buffers, light, overlay);
        pose.popPose();
    }

    @Override
    public int getViewDistance() {
        // View distance in blocks.
        return 48;
    }
}
