// Stand-in for the host game's net.minecraft.server.level.ServerPlayer: only the members this project calls.
package net.minecraft.server.level;

public class ServerPlayer {
}
