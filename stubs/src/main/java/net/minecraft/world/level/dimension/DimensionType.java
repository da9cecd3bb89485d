// Stand-in for the host game's net.minecraft.world.level.dimension.DimensionType: the fixed properties of a dimension.
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.OptionalLong;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural,
                            double coordinateScale, boolean bedWorks, boolean respawnAnchorWorks, int minY, int height,
                            int logicalHeight, ResourceLocation effectsLocation, float ambientLight) {
    public static final ResourceLocation OVERWORLD_EFFECTS = ResourceLocation.withDefaultNamespace("overworld");
    public static final ResourceLocation NETHER_EFFECTS = ResourceLocation.withDefaultNamespace("the_nether");
    public static final ResourceLocation END_EFFECTS = ResourceLocation.withDefaultNamespace("the_end");
    public static final ResourceKey<DimensionType> OVERWORLD_LOCATION = ResourceKey.create(Registries.DIMENSION_TYPE, OVERWORLD_EFFECTS);
    /** The plain overworld type, for a host that has no data pack to read it from. */
    public static final DimensionType DEFAULT_OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, false, true, 1.0,
            true, false, -64, 384, 384, OVERWORLD_EFFECTS, 0.0F);

    /**
     * The game's codec also covers infiniburn, piglin_safe, has_raids and the monster spawn light
     * fields and validates min_y and height; neither this codec nor this record has them.
     */
    public static final Codec<DimensionType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("fixed_time").forGetter(t -> t.fixedTime.isPresent() ? Optional.of(t.fixedTime.getAsLong()) : Optional.empty()),
            Codec.BOOL.fieldOf("has_skylight").forGetter(DimensionType::hasSkyLight),
            Codec.BOOL.fieldOf("has_ceiling").forGetter(DimensionType::hasCeiling),
            Codec.BOOL.fieldOf("ultrawarm").forGetter(DimensionType::ultraWarm),
            Codec.BOOL.fieldOf("natural").forGetter(DimensionType::natural),
            Codec.DOUBLE.fieldOf("coordinate_scale").forGetter(DimensionType::coordinateScale),
            Codec.BOOL.fieldOf("bed_works").forGetter(DimensionType::bedWorks),
            Codec.BOOL.fieldOf("respawn_anchor_works").forGetter(DimensionType::respawnAnchorWorks),
            Codec.INT.fieldOf("min_y").forGetter(DimensionType::minY),
            Codec.INT.fieldOf("height").forGetter(DimensionType::height),
            Codec.INT.fieldOf("logical_height").forGetter(DimensionType::logicalHeight),
            ResourceLocation.CODEC.optionalFieldOf("effects", OVERWORLD_EFFECTS).forGetter(DimensionType::effectsLocation),
            Codec.FLOAT.fieldOf("ambient_light").forGetter(DimensionType::ambientLight)
    ).apply(i, (fixed, sky, ceiling, warm, natural, scale, bed, anchor, minY, height, logical, effects, light) ->
            new DimensionType(fixed.map(OptionalLong::of).orElse(OptionalLong.empty()), sky, ceiling, warm, natural, scale, bed,
                    anchor, minY, height, logical, effects, light)));

    public boolean hasFixedTime() { return fixedTime.isPresent(); }

    public int maxY() { return minY + height; }
}
