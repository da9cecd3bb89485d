// Stand-in for the host game's net.minecraft.world.level.biome.BiomeSource: chooses biomes by quart position.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Set;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelReader;

public abstract class BiomeSource implements BiomeResolver {
    /** The stand-in host knows one biome source type, minecraft:fixed. */
    public static final Codec<BiomeSource> CODEC = FixedBiomeSource.CODEC.codec().xmap(s -> (BiomeSource) s, s -> (FixedBiomeSource) s);

    protected abstract MapCodec<? extends BiomeSource> codec();

    public abstract Set<Holder<Biome>> possibleBiomes();

    @Override
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);

    @Nullable
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(BlockPos origin, int radius, int horizontalStep, int verticalStep,
                                                           Predicate<Holder<Biome>> allowed, Climate.Sampler sampler, LevelReader level) {
        // Heights are tried from the build bottom upward, so the lowest match wins; the game tries
        // heights spreading outward from the origin's y.
        int minY = level.getMinBuildHeight(), maxY = level.getMaxBuildHeight() - 1;
        for (int r = 0; r <= radius; r += Math.max(1, horizontalStep)) {
            for (int dx = -r; dx <= r; dx += Math.max(1, horizontalStep)) for (int dz = -r; dz <= r; dz += Math.max(1, horizontalStep)) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                for (int y = minY; y <= maxY; y += Math.max(1, verticalStep)) {
                    int x = origin.getX() + dx, z = origin.getZ() + dz;
                    Holder<Biome> biome = getNoiseBiome(x >> 2, y >> 2, z >> 2, sampler);
                    if (allowed.test(biome)) return Pair.of(new BlockPos(x, y, z), biome);
                }
            }
        }
        return null;
    }
}
