/*
 * Draws each time-flow entity as a vanilla clock item model that hovers, bobs and spins above its
 * position and casts no shadow. Each frame, render derives a height from the entity's age and id,
 * and picks spin speed and opacity from isEnabled. The clock's vertices then pass through a buffer
 * source that always supplies a translucent block-atlas consumer, which scales each vertex's
 * alpha. The base renderer runs last, on the untransformed pose.
 */
package com.lanvera.useless.stretcher.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lanvera.useless.stretcher.content.entity.TimeFlowEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.model.pipeline.VertexConsumerWrapper;

/** Renders the time flow entity as a translucent, bobbing and spinning clock. */
@OnlyIn(Dist.CLIENT)
public final class TimeFlowRenderer extends EntityRenderer<TimeFlowEntity> {
    private static final ItemStack CLOCK = new ItemStack(Items.CLOCK);
    private final ItemRenderer itemRenderer;

    public TimeFlowRenderer(EntityRendererProvider.Context context) {
        super(context);
        itemRenderer = context.getItemRenderer();
        shadowRadius = 0.0f;
    }

    @Override
    public void render(TimeFlowEntity flow, float yaw, float partial,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Ticks plus the partial tick, so the bob and spin move smoothly between game ticks.
        float age = flow.tickCount + partial;
        // The phase is shifted by getId(), so the bob runs ±0.08 around a 0.55 height rather
        // than in step for every flow.
        float bob = Mth.sin(age / 10.0f + flow.getId()) * 0.08f;
        // For example, a vertex alpha of 255 becomes round(158.1) = 158 when enabled, or
        // round(71.4) = 71 when disabled.
        float alpha = flow.isEnabled() ? 0.62f : 0.28f;
        BakedModel model = itemRenderer.getModel(CLOCK, flow.level(), null, flow.getId());
        // The requested render type is ignored, so every clock quad lands in the translucent
        // buffer, where the scaled alpha can blend.
        MultiBufferSource faded = ignored -> new AlphaVertexConsumer(
            buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS)), alpha);
        poseStack.pushPose();
        poseStack.translate(0.0f, 0.55f + bob, 0.0f);
        // Angle in radians per tick: about 100 ticks per full turn when enabled (2π·16) and about
        // 302 when disabled (2π·48).
        poseStack.mulPose(Axis.YP.rotation(age / (flow.isEnabled() ? 16.0f : 48.0f)));
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
        poseStack.scale(0.85f, 0.85f, 0.85f);
        // Uses packed full-bright light instead of the light argument, so the clock stays lit in
        // the dark.
        itemRenderer.render(CLOCK, ItemDisplayContext.GROUND, false, poseStack, faded,
            15728880, OverlayTexture.NO_OVERLAY, model);
        // Popped before super.render, so the base rendering does not inherit the bob, spin and
        // scale.
        poseStack.popPose();
        super.render(flow, yaw, partial, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(TimeFlowEntity flow) {
        return TextureAtlas.LOCATION_BLOCKS;
    }

    private static final class AlphaVertexConsumer extends VertexConsumerWrapper {
        private final float alpha;

        private AlphaVertexConsumer(VertexConsumer parent, float alpha) {
            super(parent);
            this.alpha = alpha;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int source) {
            parent.setColor(red, green, blue, Math.round(source * alpha));
            return this;
        }
    }
}
