// Stand-in for the host game's net.minecraft.server.level.WorldGenRegion: only the members this project calls.
package net.minecraft.server.level;

public class WorldGenRegion {
}
