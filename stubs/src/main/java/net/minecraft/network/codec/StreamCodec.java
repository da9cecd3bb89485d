// Stand-in for the host game's net.minecraft.network.codec.StreamCodec: only the members this project calls.
package net.minecraft.network.codec;

public class StreamCodec<T0, T1> {
}
