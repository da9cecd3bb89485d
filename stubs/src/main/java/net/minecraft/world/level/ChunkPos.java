// Stand-in for the host game's net.minecraft.world.level.ChunkPos: a chunk column position.
package net.minecraft.world.level;

import java.util.stream.Stream;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public class ChunkPos {
    public static final ChunkPos ZERO = new ChunkPos(0, 0);
    public static final long INVALID_CHUNK_POS = asLong(1875066, 1875066);
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >> 32));
    }

    public static ChunkPos minFromRegion(int regionX, int regionZ) { return new ChunkPos(regionX << 5, regionZ << 5); }

    public long toLong() { return asLong(x, z); }

    public static long asLong(int x, int z) { return (long) x & 4294967295L | ((long) z & 4294967295L) << 32; }

    public static long asLong(BlockPos pos) { return asLong(pos.getX() >> 4, pos.getZ() >> 4); }

    public static int getX(long packed) { return (int) (packed & 4294967295L); }

    public static int getZ(long packed) { return (int) (packed >>> 32 & 4294967295L); }

    public int getMiddleBlockX() { return getBlockX(8); }

    public int getMiddleBlockZ() { return getBlockZ(8); }

    public int getMinBlockX() { return x << 4; }

    public int getMinBlockZ() { return z << 4; }

    public int getMaxBlockX() { return getBlockX(15); }

    public int getMaxBlockZ() { return getBlockZ(15); }

    public int getBlockX(int offset) { return (x << 4) + offset; }

    public int getBlockZ(int offset) { return (z << 4) + offset; }

    public int getRegionX() { return x >> 5; }

    public int getRegionZ() { return z >> 5; }

    public BlockPos getBlockAt(int offsetX, int y, int offsetZ) { return new BlockPos(getBlockX(offsetX), y, getBlockZ(offsetZ)); }

    public BlockPos getMiddleBlockPosition(int y) { return new BlockPos(getMiddleBlockX(), y, getMiddleBlockZ()); }

    public BlockPos getWorldPosition() { return new BlockPos(getMinBlockX(), 0, getMinBlockZ()); }

    public int getChessboardDistance(ChunkPos other) { return Math.max(Math.abs(x - other.x), Math.abs(z - other.z)); }

    public static Stream<ChunkPos> rangeClosed(ChunkPos center, int radius) {
        return rangeClosed(new ChunkPos(center.x - radius, center.z - radius), new ChunkPos(center.x + radius, center.z + radius));
    }

    /**
     * The game walks from 'from' to 'to' with x changing fastest, while this stub starts at the
     * low corner with z changing fastest.
     */
    public static Stream<ChunkPos> rangeClosed(ChunkPos from, ChunkPos to) {
        int minX = Math.min(from.x, to.x), maxX = Math.max(from.x, to.x);
        int minZ = Math.min(from.z, to.z), maxZ = Math.max(from.z, to.z);
        return IntStream.rangeClosed(minX, maxX).boxed()
                .flatMap(cx -> IntStream.rangeClosed(minZ, maxZ).mapToObj(cz -> new ChunkPos(cx, cz)));
    }

    /**
     * The game mixes x and z with its own hash function, so hash values and the iteration order of
     * hashed collections differ here.
     */
    @Override
    public int hashCode() { return Long.hashCode(toLong()); }

    @Override
    public boolean equals(Object other) { return this == other || other instanceof ChunkPos pos && pos.x == x && pos.z == z; }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
