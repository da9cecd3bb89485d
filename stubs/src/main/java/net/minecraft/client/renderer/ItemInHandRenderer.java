// Stand-in for the host game's net.minecraft.client.renderer.ItemInHandRenderer: only the members this project calls.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
