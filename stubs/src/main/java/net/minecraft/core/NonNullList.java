// Stand-in for the host game's net.minecraft.core.NonNullList: only the members this project calls.
package net.minecraft.core;

public class NonNullList<T0> {
}
