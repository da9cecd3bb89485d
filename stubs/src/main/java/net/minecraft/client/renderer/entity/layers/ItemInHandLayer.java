// Stand-in for the host game's net.minecraft.client.renderer.entity.layers.ItemInHandLayer: only the members this project calls.
package net.minecraft.client.renderer.entity.layers;

public class ItemInHandLayer<T0, T1> {
}
