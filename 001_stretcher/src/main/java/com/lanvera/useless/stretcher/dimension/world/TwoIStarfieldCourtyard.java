/*
 * Describes the courtyard as a function of offsets from its centre: stateAt returns the block for
 * an offset, or null where the courtyard adds nothing. The chunk generator queries it both when
 * placing blocks and when answering height and column queries. relative turns world coordinates
 * into those offsets, while entrance and inside work from a given centre position.
 */
package com.lanvera.useless.stretcher.dimension.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class TwoIStarfieldCourtyard {
    /**
     * GATE_Z is the z offset of the gate row, and ENTRANCE_Z is the point entrance returns, on the
     * paved path beyond the gate.
     */
    public static final int GATE_Z = 12;
    public static final int ENTRANCE_Z = 17;
    public static final int MAX_HEIGHT = 6;

    private TwoIStarfieldCourtyard() {
    }

    public static BlockPos entrance(BlockPos center) {
        return center.offset(0, 0, ENTRANCE_Z);
    }

    /**
     * True when a position is within about ten blocks of the centre block horizontally and between
     * half a block below and four blocks above its Y. x is measured from the block centre and z
     * from its corner.
     */
    public static boolean inside(BlockPos center, Vec3 position) {
        return Math.abs(position.x - center.getX() - 0.5) <= 10.0
                && position.z > center.getZ() - 10.5 && position.z < center.getZ() + 10.5
                && position.y >= center.getY() - 0.5 && position.y < center.getY() + 4.0;
    }

    /**
     * Returns absoluteX-8 wrapped into -8192..8191, so 8 maps to 0, 0 maps to -8, and 16392 maps
     * back to 0.
     */
    public static int relative(int absoluteX) {
        return Math.floorMod(absoluteX - 8 + 8192, 16384) - 8192;
    }

    /**
     * x and z are courtyard offsets, and y is relative to SURFACE_Y, with -1 the top floor layer.
     * Taking abs mirrors every rule across x=0, and across z=0 too except where a rule tests z
     * itself.
     */
    public static BlockState stateAt(int x, int y, int z) {
        int px = Math.abs(x);
        int pz = Math.abs(z);
        if (px > 13 || z < -13 || z > 19 || y < -1 || y > MAX_HEIGHT) {
            return null;
        }
        // Inside the 25x25 square the checks run in order, so earlier ones win. For example,
        // offset (4,3) lies on both purpur lines, but the sea lantern test comes first.
        if (y == -1) {
            if (px <= 12 && pz <= 12) {
                boolean hometop = px >= 5 && px <= 9 && pz >= 4 && pz <= 7;
                return hometop ? Blocks.MOSS_BLOCK.defaultBlockState()
                        : px == 11 && pz == 11 || px == 4 && pz == 3 ? Blocks.SEA_LANTERN.defaultBlockState()
                        : (px == 12 || pz == 12) || (px == 4 && pz <= 10)
                        || (pz == 3 && px <= 10) ? Blocks.PURPUR_BLOCK.defaultBlockState()
                        : px + pz <= 3 || (px == 1 && pz <= 10) || (pz == 1 && px <= 10)
                        ? Blocks.LIGHT_BLUE_CONCRETE.defaultBlockState()
                        : Blocks.SMOOTH_QUARTZ.defaultBlockState();
            }
            // Outside the square, only a 5-wide path from z=13 to 19 is paved, with purpur edges.
            return px <= 2 && z > GATE_Z
                    ? (px == 2 ? Blocks.PURPUR_BLOCK : Blocks.SMOOTH_QUARTZ).defaultBlockState()
                    : null;
        }
        // Gate: quartz pillars at px=3 capped with lanterns, a lintel at y=5 and a crest at y=6.
        if (z == GATE_Z) {
            if (px == 3 && y <= 4) {
                return (y == 4 ? Blocks.SEA_LANTERN : Blocks.QUARTZ_PILLAR).defaultBlockState();
            }
            if (px <= 3 && y == 5) {
                return Blocks.SMOOTH_QUARTZ.defaultBlockState();
            }
            if (px <= 1 && y == 6) {
                return (x == 0 ? Blocks.AMETHYST_BLOCK : Blocks.PURPUR_SLAB).defaultBlockState();
            }
        }
        if (px == 10 && pz == 10 && y <= 3) {
            return (y == 3 ? Blocks.SEA_LANTERN : Blocks.QUARTZ_PILLAR).defaultBlockState();
        }
        if (px == 10 && pz == 10 && y == 4) {
            return Blocks.AMETHYST_CLUSTER.defaultBlockState();
        }
        // Low slab rim along the square's edge. On the +z side, px<=2 stays open for the path, and
        // px=3 already returned a gate pillar above.
        if (y == 0 && ((px == 12 && pz <= 12) || (pz == 12 && px <= 12 && (z <= 0 || px > 2)))) {
            return Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState();
        }
        if (z == -9 && px <= 2 && y == 0) {
            return (px == 2 ? Blocks.QUARTZ_BLOCK : Blocks.SMOOTH_QUARTZ_SLAB).defaultBlockState();
        }
        if (px == 9 && pz <= 1 && y == 0) {
            return Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState();
        }
        // Flowers on the moss beds cycle by (px+pz)%3. For example, (5,4) gives 0, which is an
        // allium.
        if (y == 0 && px >= 5 && px <= 9 && pz >= 4 && pz <= 7) {
            return (px + pz) % 3 == 0 ? Blocks.ALLIUM.defaultBlockState()
                    : (px + pz) % 3 == 1 ? Blocks.CORNFLOWER.defaultBlockState() : Blocks.WHITE_TULIP.defaultBlockState();
        }
        if (px <= 1 && pz <= 1 && y == 0) {
            return (x == 0 && z == 0 ? Blocks.SEA_LANTERN : Blocks.PURPUR_SLAB).defaultBlockState();
        }
        if (x == 0 && z == 0 && y == 1) {
            return Blocks.AMETHYST_CLUSTER.defaultBlockState();
        }
        return null;
    }
}
