// Stand-in for the host game's net.minecraft.server.level.progress.ChunkProgressListener: reports spawn-area chunk loading.
package net.minecraft.server.level.progress;

import javax.annotation.Nullable;
import net.minecraft.world.level.ChunkPos;

public interface ChunkProgressListener {
    void updateSpawnPos(ChunkPos pos);

    void onStatusChange(ChunkPos pos, @Nullable Object status);

    void start();

    void stop();

    /** A listener that ignores everything (for the host). */
    ChunkProgressListener NONE = new ChunkProgressListener() {
        public void updateSpawnPos(ChunkPos pos) {}
        public void onStatusChange(ChunkPos pos, Object status) {}
        public void start() {}
        public void stop() {}
    };
}
