// Stand-in for the host game's net.minecraft.world.level.biome.Climate: only the members this project calls.
package net.minecraft.world.level.biome;

public class Climate {
    public static class Sampler {}
}
