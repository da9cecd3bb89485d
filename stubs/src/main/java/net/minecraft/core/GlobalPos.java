// Stand-in for the host game's net.minecraft.core.GlobalPos: only the members this project calls.
package net.minecraft.core;

public class GlobalPos {
}
