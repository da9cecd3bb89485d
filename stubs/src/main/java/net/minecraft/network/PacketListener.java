// Stand-in for the host game's net.minecraft.network.PacketListener.
package net.minecraft.network;

public interface PacketListener {
}
