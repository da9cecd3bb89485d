// Stand-in for the host game's net.minecraft.core.Holder: only the members this project calls.
package net.minecraft.core;

public class Holder<T0> {
    public static class Reference {}
}
