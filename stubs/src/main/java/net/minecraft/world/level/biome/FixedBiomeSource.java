// Stand-in for the host game's net.minecraft.world.level.biome.FixedBiomeSource: one biome everywhere.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class FixedBiomeSource extends BiomeSource {
    private static final ResourceLocation PLAINS = ResourceLocation.withDefaultNamespace("plains");
    private static final Map<ResourceLocation, Holder<Biome>> KNOWN = new HashMap<>();

    /**
     * A missing "biome" field decodes here as plains, whereas the game's fixed source requires the
     * field and fails to decode without it.
     */
    public static final MapCodec<FixedBiomeSource> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("type").forGetter(s -> java.util.Optional.of("minecraft:fixed")),
            ResourceLocation.CODEC.optionalFieldOf("biome", PLAINS).forGetter(s -> s.biomeId)
    ).apply(i, (type, biome) -> new FixedBiomeSource(biome)));

    private final ResourceLocation biomeId;
    private final Holder<Biome> biome;

    public FixedBiomeSource(ResourceLocation biomeId) {
        this.biomeId = biomeId;
        this.biome = byId(biomeId);
    }

    public FixedBiomeSource(Holder<Biome> biome) {
        this.biomeId = biome.unwrapKey().map(k -> k.location()).orElse(PLAINS);
        this.biome = biome;
    }

    /** The stand-in climate of a vanilla biome id (the host ships no biome data). */
    public static synchronized Holder<Biome> byId(ResourceLocation id) {
        // Climate is guessed from words in the id path; "snowy_plains" gets temperature 0.0 with
        // precipitation.
        return KNOWN.computeIfAbsent(id, key -> {
            String path = key.getPath();
            boolean dry = path.contains("desert") || path.contains("badlands") || path.contains("savanna") || path.contains("void")
                    || path.contains("nether") || path.contains("end") || path.contains("wastes") || path.contains("valley")
                    || path.contains("forest") && path.contains("crimson");
            float temperature = path.contains("snow") || path.contains("frozen") || path.contains("ice") ? 0.0F
                    : path.contains("desert") || path.contains("badlands") || path.contains("nether") ? 2.0F : 0.8F;
            return Holder.direct(new Biome(new Biome.ClimateSettings(!dry, temperature, dry ? 0.0F : 0.4F), new MobSpawnSettings()));
        });
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() { return CODEC; }

    @Override
    public Set<Holder<Biome>> possibleBiomes() { return Set.of(biome); }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) { return biome; }
}
