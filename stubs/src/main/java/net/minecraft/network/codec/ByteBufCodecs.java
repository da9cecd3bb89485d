// Stand-in for the host game's net.minecraft.network.codec.ByteBufCodecs: only the members this project calls.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
