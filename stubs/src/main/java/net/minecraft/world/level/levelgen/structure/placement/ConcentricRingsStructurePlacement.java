// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement:
// starts on rings around the origin.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class ConcentricRingsStructurePlacement extends StructurePlacement {
    private final int distance;
    private final int spread;
    private final int count;

    public ConcentricRingsStructurePlacement(int distance, int spread, int count, int salt) {
        super(salt);
        this.distance = distance;
        this.spread = spread;
        this.count = count;
    }

    public int distance() { return distance; }

    public int spread() { return spread; }

    public int count() { return count; }

    /**
     * Positions come straight from the ring formula here; the game's generator also moves each one
     * to a nearby chunk with a preferred biome.
     */
    public List<ChunkPos> ringPositions(long seed) {
        List<ChunkPos> list = new ArrayList<>();
        Random random = new Random(seed);
        double angle = random.nextDouble() * Math.PI * 2.0;
        int ring = 0, placed = 0, perRing = spread;
        for (int i = 0; i < count; i++) {
            double radius = 4 * distance + distance * ring * 6 + (random.nextDouble() - 0.5) * distance * 2.5;
            list.add(new ChunkPos((int) Math.round(Math.cos(angle) * radius), (int) Math.round(Math.sin(angle) * radius)));
            angle += Math.PI * 2.0 / perRing;
            if (++placed == perRing) {
                ring++;
                placed = 0;
                perRing += 2 * perRing / (ring + 1);
                perRing = Math.min(perRing, count - i);
                angle += random.nextDouble() * Math.PI * 2.0;
            }
        }
        return list;
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        List<ChunkPos> ring = state.getRingPositionsFor(this);
        return ring != null && ring.contains(new ChunkPos(chunkX, chunkZ));
    }
}
