// Stand-in for the host game's net.minecraft.client.renderer.RenderType: only the members this project calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named render state with its texture; nothing draws with it. */
public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /**
     * Builds a new object on each call here, while the game caches one render type per texture, so
     * identity checks differ.
     */
    public static RenderType entitySolid(ResourceLocation texture) { return new RenderType("entity_solid", texture); }

    public static RenderType entityCutout(ResourceLocation texture) { return new RenderType("entity_cutout", texture); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }

    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) { return new RenderType("item_entity_translucent_cull", texture); }

    public ResourceLocation texture() { return texture; }

    @Override
    public String toString() { return name + "[" + texture + "]"; }
}
