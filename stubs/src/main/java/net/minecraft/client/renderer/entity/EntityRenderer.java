// Stand-in for the host game's net.minecraft.client.renderer.entity.EntityRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    private final Font font;
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.font = context.getFont(); }

    /** The base render draws only the name tag, which the stand-in skips. */
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {}

    /** Draws the entity's name above it in the game: a no-op here. */
    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource,
                                 int packedLight, float partialTick) {}

    public abstract ResourceLocation getTextureLocation(T entity);

    public Font getFont() { return font; }
}
