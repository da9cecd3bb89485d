// Stand-in for the host game's net.minecraft.server.level.progress.ChunkProgressListener: only the members this project calls.
package net.minecraft.server.level.progress;

public class ChunkProgressListener {
}
