/*
 * Client renderer for the acceleration marker: it draws no model and casts no shadow, only a label
 * built from the entity's synced speed.
 */
package com.lanvera.useless.stretcher.client.render;

import com.lanvera.useless.stretcher.content.entity.WondrousStaffAccelerationEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Shows an acceleration marker as its speed ("×256") floating over the accelerated block. */
public final class WondrousStaffAccelerationRenderer extends EntityRenderer<WondrousStaffAccelerationEntity> {
    public WondrousStaffAccelerationRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius keeps the marker from casting a shadow on the block it sits on.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(WondrousStaffAccelerationEntity marker, float yaw, float partial, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        super.render(marker, yaw, partial, poseStack, buffers, light);
        // Called directly, so the label does not depend on the marker having a custom name; a
        // speed of 8 shows as "×8".
        renderNameTag(marker, Component.literal("×" + marker.getSpeed()), poseStack, buffers, light, partial);
    }

    @Override
    public ResourceLocation getTextureLocation(WondrousStaffAccelerationEntity marker) {
        // Nothing is drawn from this texture; the abstract getter still needs a value.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
