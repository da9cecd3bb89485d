// Stand-in for the host game's net.minecraft.resources.ResourceKey: only the members this project calls.
package net.minecraft.resources;

public class ResourceKey<T0> {
}
