// Stand-in for the host game's net.minecraft.resources.RegistryOps: only the members this project calls.
package net.minecraft.resources;

public class RegistryOps<T0> {
}
