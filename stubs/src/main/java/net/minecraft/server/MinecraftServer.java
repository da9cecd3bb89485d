// Stand-in for the host game's net.minecraft.server.MinecraftServer: only the members this project calls.
package net.minecraft.server;

public class MinecraftServer {
}
