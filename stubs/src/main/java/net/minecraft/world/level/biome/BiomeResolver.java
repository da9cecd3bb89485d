// Stand-in for the host game's net.minecraft.world.level.biome.BiomeResolver: picks the biome of a quart position.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

@FunctionalInterface
public interface BiomeResolver {
    Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
