// Stand-in for the host game's net.minecraft.server.network.ServerGamePacketListenerImpl: only the members this project calls.
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
