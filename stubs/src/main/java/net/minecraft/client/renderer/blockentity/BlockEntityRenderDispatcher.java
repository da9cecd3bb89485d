// Stand-in for the host game's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: only the members this project calls.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
    public BlockEntityRenderDispatcher() {}
}
