// Stand-in for the host game's net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket: only the members this project calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitleTextPacket {
}
