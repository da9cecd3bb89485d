// Stand-in for the host game's net.minecraft.client.renderer.texture.AbstractTexture: only the members this project calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    public void releaseId() {}

    @Override
    public void close() {}
}
