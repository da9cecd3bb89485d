// Stand-in for the host game's net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket: only the members this project calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetSubtitleTextPacket {
}
