// Stand-in for the host game's net.minecraft.world.level.NoiseColumn: only the members this project calls.
package net.minecraft.world.level;

public class NoiseColumn {
}
