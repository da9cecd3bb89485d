// Stand-in for the host game's net.minecraft.client.renderer.entity.LivingEntityRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/** Poses the model and runs the layers each frame; the buffers it writes to draw nothing. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override
    public M getModel() { return model; }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        float ageInTicks = entity.tickCount + partialTick;
        scale(entity, poseStack, partialTick);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        // The limbs swing by the entity's walk animation.
        float limbSwingAmount = entity.isAlive() ? Math.min(1.0F, entity.walkAnimation.speed(partialTick)) : 0.0F;
        float limbSwing = entity.isAlive() ? entity.walkAnimation.position(partialTick) : 0.0F;
        model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
        // Head yaw and pitch are always 0 and no body rotation is applied here, unlike the game,
        // which turns the model by the entity's rotations.
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, 0.0F, 0.0F);
        // Always NO_OVERLAY here; the game passes the red hurt or white flash overlay.
        model.renderToBuffer(poseStack, buffer.getBuffer(model.renderType(getTextureLocation(entity))), packedLight, OverlayTexture.NO_OVERLAY);
        for (RenderLayer<T, M> layer : layers)
            layer.render(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, 0.0F, 0.0F);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    protected void scale(T livingEntity, PoseStack poseStack, float partialTickTime) {}
}
