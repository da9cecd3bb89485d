/*
 * Reports weather at a block position as combinable bit flags and computes a repeating sneeze
 * phase from a time value and a per-caller offset.
 */
package com.lanvera.useless.stretcher.content.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class TwoIDollEnvironment {
	public static final int RAIN = 1;
	public static final int COLD = 1 << 1;
	public static final int THUNDER = 1 << 2;

	private TwoIDollEnvironment() {
	}

	public static int conditions(Level level, BlockPos pos) {
		if (level == null) return 0;
		Biome biome = level.getBiome(pos).value();
		// Rain and thunder count only where the sky is open (sky light, no ceiling) and the biome
		// has precipitation. COLD depends on the biome alone.
		boolean weather = level.dimensionType().hasSkyLight()
				&& !level.dimensionType().hasCeiling()
				&& biome.getPrecipitationAt(pos) != Biome.Precipitation.NONE;
		int flags = biome.coldEnoughToSnow(pos) ? COLD : 0;
		if (weather && level.isRainingAt(pos)) flags |= RAIN;
		if (weather && level.isThundering()) flags |= THUNDER;
		return flags;
	}

	// Progress 0..1 during the first 36 ticks of every 420-tick cycle, otherwise -1
	public static float sneezeProgress(double time, int salt) {
		// Example with salt 0: time 430.5 gives 430 mod 420 = 10, plus 0.5, which is 10.5 and
		// returns about 0.29. Time 500.25 gives 80.25 and returns -1. floorMod keeps the phase
		// non-negative for negative sums.
		double phase = Math.floorMod((long) Math.floor(time) + salt, 420) + time - Math.floor(time);
		return phase < 36.0 ? (float) (phase / 36.0) : -1.0F;
	}
}
