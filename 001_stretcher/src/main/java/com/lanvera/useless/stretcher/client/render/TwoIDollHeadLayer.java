/*
 * Adds a render layer to every player renderer that draws a doll worn in the head equipment slot
 * on top of the head. The layer's render follows the animated head part through transformToHead,
 * then passes live carry-motion and weather samples to the shared item renderer. transformToHead
 * is public so the Curios renderer and renderOnHead place dolls the same way. renderOnHead draws a
 * doll through renderAtFeet without motion or weather.
 */
package com.lanvera.useless.stretcher.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lanvera.useless.stretcher.init.ModItems;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Player layer that renders a doll worn in the head equipment slot on top of
 * the head, following the head part and driven by the carrier's motion and
 * local weather.
 */
@EventBusSubscriber(modid = "useless_stretcher", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class TwoIDollHeadLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** Height of the doll above the head part's pivot. */
    public static final float HEAD_CLEARANCE = 0.540625F;
    /** Scale of the doll when carried on a head. */
    public static final float HEAD_DOLL_SCALE = 0.8F;

    public TwoIDollHeadLayer(PlayerRenderer renderer) {
        super(renderer);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Each player skin model has its own renderer, so the layer is added to each.
        for (PlayerSkin.Model model : event.getSkins()) {
            EntityRenderer<? extends Player> renderer = event.getSkin(model);
            if (renderer instanceof PlayerRenderer player) {
                player.addLayer(new TwoIDollHeadLayer(player));
            }
        }
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer carrier,
            float limbSwing, float limbSwingAmount, float partialTick, float age, float headYaw, float headPitch) {
        ItemStack stack = carrier.getItemBySlot(EquipmentSlot.HEAD);
        // Only the doll in the head slot is drawn here; Curios dolls are handled by the Curios
        // renderer.
        if (!stack.is(ModItems.TWO_I_DOLL.get())) {
            return;
        }

        pose.pushPose();
        // The parent model's head already carries this frame's head rotation, so the doll turns
        // with it.
        transformToHead(getParentModel().head, pose);
        TwoIDollItemRenderer.get().renderCarried(stack, pose, buffers, light, OverlayTexture.NO_OVERLAY,
                TwoIDollCarryMotion.sample(carrier, partialTick),
                TwoIDollWeather.sample(carrier, carrier.level(), carrier.blockPosition(), partialTick,
                        carrier.getUUID().hashCode()));
        pose.popPose();
    }

    /**
     * Draws through renderAtFeet with no carry-motion or weather samples, inside its own push/pop.
     */
    public static void renderOnHead(ItemStack stack, ModelPart head, PoseStack pose, MultiBufferSource buffers,
            int light) {
        pose.pushPose();
        transformToHead(head, pose);
        TwoIDollItemRenderer.get().renderAtFeet(stack, pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    public static void transformToHead(ModelPart head, PoseStack pose) {
        // Follow the head part, then lift above it and flip into the doll's model space.
        head.translateAndRotate(pose);
        // Model space has Y pointing down, so the negative offset lifts the doll above the pivot.
        pose.translate(0F, -HEAD_CLEARANCE, 0F);
        // Negating Y and Z turns the head's space into the doll's upright model space, at 0.8
        // scale.
        pose.scale(HEAD_DOLL_SCALE, -HEAD_DOLL_SCALE, -HEAD_DOLL_SCALE);
    }
}
