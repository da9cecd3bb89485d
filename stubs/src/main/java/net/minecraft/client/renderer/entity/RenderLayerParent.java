// Stand-in for the host game's net.minecraft.client.renderer.entity.RenderLayerParent: only the members this project calls.
package net.minecraft.client.renderer.entity;

public class RenderLayerParent<T0, T1> {
}
