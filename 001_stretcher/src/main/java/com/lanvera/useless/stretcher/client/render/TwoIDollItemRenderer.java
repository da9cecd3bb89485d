/*
 * Draws the doll as an item and as a carried object through one shared renderer. Every draw
 * narrows to the eight-argument renderCarried: renderByItem centres the pose and calls
 * renderAtFeet, which supplies the still carry pose, then the clear weather pose, then the current
 * animation clock. The model is baked from the entity model set on first use and cleared on
 * resource reload, so the next draw rebakes it from the new resources. The texture is chosen by
 * the skin helper from the model's blink value.
 */
package com.lanvera.useless.stretcher.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Item renderer for the 2i doll; the model is baked lazily and dropped on resource reload. */
public final class TwoIDollItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Created on the first call to get(); the constructor is private, so every caller shares this
     * instance and its one baked model.
     */
    private static TwoIDollItemRenderer INSTANCE;

    private TwoIDollRenderer.Model model;

    private TwoIDollItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    public static TwoIDollItemRenderer get() {
        if (INSTANCE == null) INSTANCE = new TwoIDollItemRenderer();
        return INSTANCE;
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        // Dropping the model instead of rebaking here defers the bake to the next renderCarried
        // call, which reads the layer from the reloaded entity models.
        this.model = null;
    }

    public static float animationTime() {
        // Wall-clock milliseconds in 50 ms units, so 20 units per second; for example 8,000,100 ms
        // wraps to 100 ms and gives 2.0. The modulus keeps the result below 160,000, where a float
        // still holds fractions of a unit.
        return (Util.getMillis() % 8_000_000L) / 50.0f;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context,
                             PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        // Nothing is drawn in the head slot.
        if (context == ItemDisplayContext.HEAD) return;
        poseStack.pushPose();
        // Centre the doll on the item's unit cube in x and z before the shared carried path draws
        // it.
        poseStack.translate(0.5, 0.0, 0.5);
        renderAtFeet(stack, poseStack, buffer, light, overlay);
        poseStack.popPose();
    }

    public void renderAtFeet(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        renderCarried(stack, poseStack, buffer, light, overlay, TwoIDollCarryMotion.Pose.STILL);
    }

    public void renderCarried(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer,
                              int light, int overlay, TwoIDollCarryMotion.Pose motion) {
        renderCarried(stack, poseStack, buffer, light, overlay, motion, TwoIDollWeather.Pose.CLEAR);
    }

    public void renderCarried(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer,
                              int light, int overlay,
                              TwoIDollCarryMotion.Pose motion, TwoIDollWeather.Pose weather) {
        renderCarried(stack, poseStack, buffer, light, overlay, motion, weather, animationTime());
    }

    /** Renders the doll with an already sampled animation clock. */
    public void renderCarried(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer,
                              int light, int overlay,
                              TwoIDollCarryMotion.Pose motion, TwoIDollWeather.Pose weather,
                              float carryTime) {
        // Lazy bake: the first draw, and the first one after a reload, builds the model from the
        // baked layer.
        if (this.model == null) {
            this.model = new TwoIDollRenderer.Model(
                    Minecraft.getInstance().getEntityModels().bakeLayer(TwoIDollRenderer.LAYER));
        }
        // All three model updates take the same carryTime, so decoration, motion and weather stay
        // in step within one frame.
        this.model.setupDecoration(carryTime);
        this.model.applyCarriedMotion(motion, carryTime);
        this.model.applyWeather(weather, carryTime);

        poseStack.pushPose();
        motion.apply(poseStack);
        // Lift by 0.93, then scale to 62 percent with y and z negated, flipping the model's y and
        // z axes into the space set up by motion.apply.
        poseStack.translate(0.0, 0.93F, 0.0);
        poseStack.scale(0.62f, -0.62f, -0.62f);
        // The texture follows the model's blink value, and the buffer adds the enchantment glint
        // only when the stack has foil.
        VertexConsumer vc = ItemRenderer.getFoilBufferDirect(buffer,
                RenderType.entityCutoutNoCull(TwoIDollSkin.texture(this.model.blink())), false, stack.hasFoil());
        this.model.renderToBuffer(poseStack, vc, light, overlay);
        this.model.renderAccessories(poseStack, buffer, light, overlay);
        poseStack.popPose();
    }
}
