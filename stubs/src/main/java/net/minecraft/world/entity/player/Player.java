// Stand-in for the host game's net.minecraft.world.entity.player.Player: only the members this project calls.
package net.minecraft.world.entity.player;

public class Player {
}
