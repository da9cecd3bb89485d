// Stand-in for the host game's net.minecraft.world.level.biome.Biome: only the members this project calls.
package net.minecraft.world.level.biome;

public class Biome {
    public static class Precipitation {}
}
