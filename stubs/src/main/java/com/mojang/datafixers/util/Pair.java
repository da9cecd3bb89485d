// Stand-in for the host game's com.mojang.datafixers.util.Pair: only the members this project calls.
package com.mojang.datafixers.util;

public class Pair<T0, T1> {
}
