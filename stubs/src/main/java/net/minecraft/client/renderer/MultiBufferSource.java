// Stand-in for the host game's net.minecraft.client.renderer.MultiBufferSource: only the members this project calls.
package net.minecraft.client.renderer;

public class MultiBufferSource {
}
