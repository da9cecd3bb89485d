// Stand-in for the host game's net.minecraft.world.level.chunk.ChunkSource: the loaded chunks of a level.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public abstract class ChunkSource implements AutoCloseable {
    protected final Map<Long, LevelChunk> loadedChunks = new ConcurrentHashMap<>();

    public abstract BlockGetter getLevel();

    /** Creates (and for a server, loads or generates) the chunk at these chunk coordinates. */
    protected LevelChunk createChunk(int x, int z) { return new LevelChunk((Level) getLevel(), new ChunkPos(x, z)); }

    @Nullable
    public LevelChunk getChunkNow(int x, int z) { return loadedChunks.get(ChunkPos.asLong(x, z)); }

    /**
     * A missing chunk is built synchronously under this object's lock, while Minecraft's server
     * loads or generates chunks through asynchronous tasks.
     */
    @Nullable
    public LevelChunk getChunk(int x, int z, boolean load) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = loadedChunks.get(key);
        if (chunk != null || !load) return chunk;
        synchronized (this) {
            chunk = loadedChunks.get(key);
            if (chunk == null) {
                chunk = createChunk(x, z);
                loadedChunks.put(key, chunk);
                chunk.setLoaded(true);
                chunk.getLevel().addFreshBlockEntities(chunk.getBlockEntities().values()); // the chunk's saved block entities
                onChunkLoaded(chunk);
            }
        }
        return chunk;
    }

    protected void onChunkLoaded(LevelChunk chunk) {}

    public boolean hasChunk(int x, int z) { return getChunk(x, z, false) != null; }

    public List<LevelChunk> getLoadedChunks() { return new ArrayList<>(loadedChunks.values()); }

    public int getLoadedChunksCount() { return loadedChunks.size(); }

    public String gatherStats() { return "Loaded: " + loadedChunks.size(); }

    @Override
    public void close() {}
}
