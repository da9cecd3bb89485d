/*
 * Draws the doll on the head of an entity wearing it in a Curios slot. register binds this
 * renderer to the doll item. render returns early unless the parent model has a head and
 * isDisplayed selects this exact slot. It then moves onto the head with
 * TwoIDollHeadLayer.transformToHead and hands carry-motion and weather samples to the shared item
 * renderer. isDisplayed scans the whole curio inventory so that at most one doll is drawn per
 * wearer.
 */
package com.lanvera.useless.stretcher.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lanvera.useless.stretcher.init.ModItems;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Renders a doll worn in a Curios slot on the wearer's head, with the
 * carrier's motion and local weather.
 */
public final class TwoIDollCurioRenderer implements ICurioRenderer {

    public static void register() {
        // Curios builds renderer instances through this constructor reference.
        CuriosRendererRegistry.register(ModItems.TWO_I_DOLL.get(), TwoIDollCurioRenderer::new);
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext context,
            PoseStack pose, RenderLayerParent<T, M> parent, MultiBufferSource buffers, int light,
            float limbSwing, float limbSwingAmount, float partialTick, float age, float yaw, float pitch) {
        // Without a head part there is no anchor to draw on.
        if (!(parent.getModel() instanceof HeadedModel model) || !isDisplayed(context)) {
            return;
        }
        // The push/pop pair keeps the head transform from leaking into later layers.
        pose.pushPose();
        TwoIDollHeadLayer.transformToHead(model.getHead(), pose);
        LivingEntity entity = context.entity();
        TwoIDollItemRenderer.get().renderCarried(stack, pose, buffers, light, OverlayTexture.NO_OVERLAY,
                TwoIDollCarryMotion.sample(entity, partialTick),
                TwoIDollWeather.sample(entity, entity.level(), entity.blockPosition(), partialTick,
                        entity.getUUID().hashCode()));
        pose.popPose();
    }

    /**
     * Only one doll is drawn per wearer: none when a doll is worn in the head
     * equipment slot, otherwise the first shown curio doll, where a cosmetic
     * stack takes precedence over the rendered stack in its slot.
     */
    public static boolean isDisplayed(SlotContext context) {
        LivingEntity entity = context.entity();
        // A doll in the head equipment slot is drawn by TwoIDollHeadLayer, so none is drawn here.
        if (entity.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.TWO_I_DOLL.get())) {
            return false;
        }
        return CuriosApi.getCuriosInventory(entity)
                .map(inventory -> {
                    // Lanes and slots are scanned in map and index order; the first effective doll
                    // found is the one shown.
                    for (var lane : inventory.getCurios().entrySet()) {
                        ICurioStacksHandler handler = lane.getValue();
                        for (int slot = 0; slot < handler.getStacks().getSlots(); slot++) {
                            ItemStack cosmetic = handler.getCosmeticStacks().getStackInSlot(slot);
                            boolean visibleCosmetic = !cosmetic.isEmpty();
                            // A slot with no render flag counts as hidden.
                            boolean rendered = handler.getRenders().size() > slot && handler.getRenders().get(slot);
                            // A non-empty cosmetic stack is shown even if the slot's render flag
                            // is off. Otherwise the real stack counts only when rendered, and a
                            // hidden slot yields EMPTY.
                            ItemStack effective = visibleCosmetic ? cosmetic
                                    : rendered ? handler.getStacks().getStackInSlot(slot) : ItemStack.EMPTY;
                            if (effective.is(ModItems.TWO_I_DOLL.get())) {
                                // All three must match, so the slot that drew the doll returns
                                // true and every other doll slot returns false.
                                return context.identifier().equals(lane.getKey())
                                        && context.index() == slot
                                        && context.cosmetic() == visibleCosmetic;
                            }
                        }
                    }
                    return false;
                })
                .orElse(false);
    }
}
