// Stand-in for the host game's net.minecraft.server.level.ChunkMap: chunk tracking for players (nothing to resend in the stand-in host).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkMap {
    final ServerLevel level;

    ChunkMap(ServerLevel level) { this.level = level; }

    public void resendBiomesForChunks(List<ChunkAccess> chunks) {}

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) { return new ArrayList<>(level.players()); }
}
