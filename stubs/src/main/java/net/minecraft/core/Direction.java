// Stand-in for the host game's net.minecraft.core.Direction: only the members this project calls.
package net.minecraft.core;

public class Direction {
}
