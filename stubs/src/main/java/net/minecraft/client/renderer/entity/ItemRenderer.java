// Stand-in for the host game's net.minecraft.client.renderer.entity.ItemRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Item drawing is a no-op; every item resolves to one empty model. */
public class ItemRenderer {
    private static final BakedModel MISSING = new BakedModel() {};

    public ItemRenderer() {}

    /**
     * Ignores noEntity and withGlint here; when withGlint is set, the game also writes to a glint
     * buffer alongside the given type.
     */
    public static VertexConsumer getFoilBufferDirect(MultiBufferSource bufferSource, RenderType renderType, boolean noEntity, boolean withGlint) {
        return bufferSource.getBuffer(renderType);
    }

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) { return MISSING; }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {}

    public void render(ItemStack itemStack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource bufferSource, int combinedLight, int combinedOverlay, BakedModel model) {}
}
