// Stand-in for the host game's net.minecraft.core.registries.BuiltInRegistries: only the members this project calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
