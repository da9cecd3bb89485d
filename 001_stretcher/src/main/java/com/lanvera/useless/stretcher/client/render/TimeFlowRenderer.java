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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.model.pipeline.VertexConsumerWrapper;

/** Renders the time flow entity as a translucent, bobbing and spinning clock. */
@OnlyIn(Dist.CLIENT)
public final class TimeFlowRenderer extends EntityRenderer<TimeFlowEntity> {
    private static final ItemStack CLOCK = new ItemStack(Items.f_42524_);
    private final ItemRenderer itemRenderer;

    public TimeFlowRenderer(EntityRendererProvider.Context context) {
        super(context);
        itemRenderer = context.m_174025_();
        f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(TimeFlowEntity flow, float yaw, float partial,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        float age = flow.f_19797_ + partial;
        // The phase is shifted by m_19879_(), so the bob runs ±0.08 around a 0.55 height rather
        // than in step for every flow.
        float bob = Mth.m_14031_(age / 10.0f + flow.m_19879_()) * 0.08f;
        float alpha = flow.isEnabled() ? 0.62f : 0.28f;
        BakedModel model = itemRenderer.m_174264_(CLOCK, flow.m_9236_(), null, flow.m_19879_());
        // The argument is ignored, so every render type the item renderer asks for goes to one
        // translucent atlas buffer, wrapped to scale alpha.
        MultiBufferSource faded = ignored -> new AlphaVertexConsumer(
            buffers.m_6299_(RenderType.m_110473_(TextureAtlas.f_118259_)), alpha);
        poseStack.m_85836_();
        poseStack.m_252880_(0.0f, 0.55f + bob, 0.0f);
        poseStack.m_252781_(Axis.f_252436_.m_252961_(age / (flow.isEnabled() ? 16.0f : 48.0f)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0f));
        poseStack.m_85841_(0.85f, 0.85f, 0.85f);
        // This uses a fixed light value instead of `light`, so local lighting never dims the
        // clock.
        itemRenderer.m_115143_(CLOCK, ItemDisplayContext.GROUND, false, poseStack, faded,
            15728880, OverlayTexture.f_118083_, model);
        poseStack.m_85849_();
        // Called after popping, so the base renderer gets the caller's untransformed pose stack.
        super.m_7392_(flow, yaw, partial, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(TimeFlowEntity flow) {
        return TextureAtlas.f_118259_;
    }

    /**
     * Only the alpha passed through the colour call is scaled; red, green and blue reach the
     * parent unchanged.
     */
    private static final class AlphaVertexConsumer extends VertexConsumerWrapper {
        private final float alpha;

        private AlphaVertexConsumer(VertexConsumer parent, float alpha) {
            super(parent);
            this.alpha = alpha;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int source) {
            // Example: source 255 with alpha 0.62 becomes 158.
            parent.m_6122_(red, green, blue, Math.round(source * alpha));
            return this;
        }
    }
}
