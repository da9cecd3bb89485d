// Stand-in for the host game's net.minecraft.Util: only the members this project calls.
package net.minecraft;

public class Util {
}
