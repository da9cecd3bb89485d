// Stand-in for the host game's net.minecraft.client.renderer.entity.layers.RenderLayer: only the members this project calls.
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer<T0, T1> {
}
