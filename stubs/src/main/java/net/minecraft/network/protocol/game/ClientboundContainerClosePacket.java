// Stand-in for the host game's net.minecraft.network.protocol.game.ClientboundContainerClosePacket: the server closed a menu;
// the client closes its screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerClosePacket(int containerId) implements Packet<ClientGamePacketListener> {
}
