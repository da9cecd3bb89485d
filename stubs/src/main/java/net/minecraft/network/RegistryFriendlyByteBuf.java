// Stand-in for the host game's net.minecraft.network.RegistryFriendlyByteBuf: only the members this project calls.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
