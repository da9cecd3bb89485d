// Stand-in for the host game's net.minecraft.resources.ResourceLocation: only the members this project calls.
package net.minecraft.resources;

public class ResourceLocation {
}
