// Stand-in for the host game's net.minecraft.world.level.biome.BiomeSource: only the members this project calls.
package net.minecraft.world.level.biome;

public class BiomeSource {
}
