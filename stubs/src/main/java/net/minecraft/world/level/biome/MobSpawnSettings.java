// Stand-in for the host game's net.minecraft.world.level.biome.MobSpawnSettings: only the members this project calls.
package net.minecraft.world.level.biome;

public class MobSpawnSettings {
    public static class SpawnerData {}
}
