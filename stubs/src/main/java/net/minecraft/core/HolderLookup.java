// Stand-in for the host game's net.minecraft.core.HolderLookup: only the members this project calls.
package net.minecraft.core;

public class HolderLookup {
    public static class Provider {}
}
