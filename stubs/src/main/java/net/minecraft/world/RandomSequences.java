// Stand-in for the host game's net.minecraft.world.RandomSequences: named random sequences of a world (seeded from the world seed).
package net.minecraft.world;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class RandomSequences {
    private final long worldSeed;
    private final Map<ResourceLocation, RandomSource> sequences = new HashMap<>();

    public RandomSequences(long worldSeed) { this.worldSeed = worldSeed; }

    public RandomSource get(ResourceLocation id) {
        return sequences.computeIfAbsent(id, key -> RandomSource.create(worldSeed ^ key.toString().hashCode()));
    }
}
