// Stand-in for the host game's net.minecraft.client.multiplayer.ClientChunkCache: only the members this project calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;

/** The client level's chunks; an absent chunk is created empty on demand. */
public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) { this.level = level; }

    @Override
    public ClientLevel getLevel() { return level; }
}
