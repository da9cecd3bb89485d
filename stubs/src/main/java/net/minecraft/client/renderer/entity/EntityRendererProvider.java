// Stand-in for the host game's net.minecraft.client.renderer.entity.EntityRendererProvider: only the members this project calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityModelSet modelSet;
        private final ItemRenderer itemRenderer;
        private final Font font;

        /** Host constructor: the pieces of the game's context that the stand-in renderers use. */
        public Context(EntityModelSet modelSet, ItemRenderer itemRenderer, Font font) {
            this.modelSet = modelSet;
            this.itemRenderer = itemRenderer;
            this.font = font;
        }

        public ItemRenderer getItemRenderer() { return itemRenderer; }

        public EntityModelSet getModelSet() { return modelSet; }

        public ModelPart bakeLayer(ModelLayerLocation layer) { return modelSet.bakeLayer(layer); }

        public Font getFont() { return font; }
    }
}
