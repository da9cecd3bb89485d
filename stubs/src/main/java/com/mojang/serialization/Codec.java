// Stand-in for the host game's com.mojang.serialization.Codec: only the members this project calls.
package com.mojang.serialization;

public class Codec<T0> {
}
