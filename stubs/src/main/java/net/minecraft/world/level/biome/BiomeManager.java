// Stand-in for the host game's net.minecraft.world.level.biome.BiomeManager: only the members this project calls.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
