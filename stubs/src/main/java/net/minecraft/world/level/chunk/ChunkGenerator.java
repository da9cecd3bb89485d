// Stand-in for the host game's net.minecraft.world.level.chunk.ChunkGenerator: only the members this project calls.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
