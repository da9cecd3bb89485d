// Stand-in for the host game's net.minecraft.core.Registry: only the members this project calls.
package net.minecraft.core;

public class Registry<T0> {
}
