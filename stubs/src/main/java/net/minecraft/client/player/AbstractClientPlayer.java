// Stand-in for the host game's net.minecraft.client.player.AbstractClientPlayer: only the members this project calls.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
