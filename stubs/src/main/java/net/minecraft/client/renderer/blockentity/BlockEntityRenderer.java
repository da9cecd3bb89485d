// Stand-in for the host game's net.minecraft.client.renderer.blockentity.BlockEntityRenderer: only the members this project calls.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T0> {
}
