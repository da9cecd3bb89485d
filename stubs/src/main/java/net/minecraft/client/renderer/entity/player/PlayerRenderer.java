// Stand-in for the host game's net.minecraft.client.renderer.entity.player.PlayerRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity.player;

public class PlayerRenderer {
}
