// Stand-in for the host game's net.minecraft.core.Vec3i: only the members this project calls.
package net.minecraft.core;

public class Vec3i {
}
