// Stand-in for the host game's net.minecraft.core.RegistryAccess: only the members this project calls.
package net.minecraft.core;

public class RegistryAccess {
    public static class RegistryEntry {}
}
