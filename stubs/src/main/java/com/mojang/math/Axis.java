// Stand-in for the host game's com.mojang.math.Axis: only the members this project calls.
package com.mojang.math;

public class Axis {
}
