// Stand-in for the host game's net.minecraft.world.level.levelgen.Heightmap: the first free Y per column of a chunk.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    private final int[] heights = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(heights, chunk.getMinBuildHeight());
    }

    /** Updates the column after the state at (x, y, z) (chunk-local x and z) changed; true if the height changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int index = (x & 15) + (z & 15) * 16;
        int first = heights[index];
        if (y <= first - 2) return false;
        if (type.isOpaque().test(state)) {
            if (y >= first) {
                heights[index] = y + 1;
                return true;
            }
        } else if (first - 1 == y) {
            int base = chunk.getMinBuildHeight();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int yy = y - 1; yy >= base; yy--) {
                pos.set(x & 15, yy, z & 15);
                if (type.isOpaque().test(chunk.getBlockState(pos))) {
                    heights[index] = yy + 1;
                    return true;
                }
            }
            heights[index] = base;
            return true;
        }
        return false;
    }

    public int getFirstAvailable(int x, int z) { return heights[(x & 15) + (z & 15) * 16]; }

    public int getHighestTaken(int x, int z) { return getFirstAvailable(x, z) - 1; }

    public void setHeight(int x, int z, int height) { heights[(x & 15) + (z & 15) * 16] = height; }

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
        /**
         * Leaves count as blocking here; the game's predicate for this type excludes leaves
         * blocks.
         */
        MOTION_BLOCKING_NO_LEAVES(state -> state.blocksMotion() || !state.getFluidState().isEmpty());

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }

        public Predicate<BlockState> isOpaque() { return isOpaque; }

        public String getSerializationKey() { return name(); }
    }
}
