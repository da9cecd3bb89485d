// Stand-in for the host game's net.minecraft.world.level.biome.Biome: climate of a biome (temperature and precipitation).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public final class Biome {
    private static final Holder<Biome> FALLBACK = Holder.direct(new Biome(new ClimateSettings(true, 0.8F, 0.4F), new MobSpawnSettings()));

    private final ClimateSettings climateSettings;
    private final MobSpawnSettings mobSettings;

    public Biome(ClimateSettings climateSettings, MobSpawnSettings mobSettings) {
        this.climateSettings = climateSettings;
        this.mobSettings = mobSettings;
    }

    /** The plains-like biome the stand-in host uses where no biome was set. */
    public static Holder<Biome> fallback() { return FALLBACK; }

    public MobSpawnSettings getMobSettings() { return mobSettings; }

    public boolean hasPrecipitation() { return climateSettings.hasPrecipitation(); }

    public float getBaseTemperature() { return climateSettings.temperature(); }

    /**
     * Unlike the game, which adds a position-based noise term above the threshold, this stub
     * subtracts a fixed 0.05 per 40 blocks above y 80; base 0.8 at y 120 gives 0.75.
     */
    public float getTemperature(BlockPos pos) {
        float base = climateSettings.temperature();
        return pos.getY() > 80 ? base - (pos.getY() - 80) * 0.05F / 40.0F : base;
    }

    public boolean coldEnoughToSnow(BlockPos pos) { return getTemperature(pos) < 0.15F; }

    public boolean warmEnoughToRain(BlockPos pos) { return !coldEnoughToSnow(pos); }

    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation()) return Precipitation.NONE;
        return coldEnoughToSnow(pos) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {}

    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }
}
