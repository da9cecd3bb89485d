// Stand-in for the host game's net.minecraft.world.level.levelgen.RandomState: per-level generation randomness (no noise router).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final long seed;
    private final Climate.Sampler sampler = new Climate.Sampler();

    private RandomState(long seed) { this.seed = seed; }

    /** Stand-in factory: the real one also takes the noise settings and noise parameters. */
    public static RandomState create(long seed) { return new RandomState(seed); }

    public Climate.Sampler sampler() { return sampler; }

    public long seed() { return seed; }
}
