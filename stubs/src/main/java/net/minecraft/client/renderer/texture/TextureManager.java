// Stand-in for the host game's net.minecraft.client.renderer.texture.TextureManager: only the members this project calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Keeps registered textures by location, so registration and release can be observed. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture previous = byPath.put(path, texture);
        if (previous != null && previous != texture) previous.close();
    }

    public ResourceLocation register(String name, DynamicTexture texture) {
        int id = prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace(String.format(java.util.Locale.ROOT, "dynamic/%s_%d", name, id));
        register(location, texture);
        return location;
    }

    /**
     * Gives null for an unregistered path here, unlike the game, which loads and registers a
     * texture for it from resources.
     */
    public AbstractTexture getTexture(ResourceLocation path) { return byPath.get(path); }

    public void release(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null) texture.close();
    }
}
