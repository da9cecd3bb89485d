// Stand-in for the host game's com.mojang.serialization.MapCodec: only the members this project calls.
package com.mojang.serialization;

public class MapCodec<T0> {
}
