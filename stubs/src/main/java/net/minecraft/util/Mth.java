// Stand-in for the host game's net.minecraft.util.Mth: only the members this project calls.
package net.minecraft.util;

public class Mth {
}
