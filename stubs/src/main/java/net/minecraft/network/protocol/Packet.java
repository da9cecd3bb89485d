// Stand-in for the host game's net.minecraft.network.protocol.Packet: a message for one kind of packet listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
