// Stand-in for the host game's net.minecraft.world.level.biome.Climate: climate sampling (no noise in the stand-in host).
package net.minecraft.world.level.biome;

public class Climate {
    public static Sampler empty() { return new Sampler(); }

    public static class Sampler {
    }
}
