// Stand-in for the host game's net.neoforged.neoforge.network.PacketDistributor: only the members this project calls.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
