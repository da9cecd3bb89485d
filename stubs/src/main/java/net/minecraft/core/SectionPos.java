// Stand-in for the host game's net.minecraft.core.SectionPos: a 16x16x16 section position.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

/**
 * Offsets and other moves are inherited from Vec3i and give a plain Vec3i, unlike the game, where
 * SectionPos overrides offset to return a SectionPos.
 */
public class SectionPos extends Vec3i {
    SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }
    public static SectionPos of(BlockPos pos) { return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ())); }
    public static SectionPos of(ChunkPos pos, int y) { return new SectionPos(pos.x, y, pos.z); }
    public static SectionPos of(long packed) { return new SectionPos(x(packed), y(packed), z(packed)); }
    public static int blockToSectionCoord(int v) { return v >> 4; }
    public static int blockToSectionCoord(double v) { return net.minecraft.util.Mth.floor(v) >> 4; }
    public static int sectionRelative(int v) { return v & 15; }
    public static int sectionToBlockCoord(int v) { return v << 4; }
    public static int sectionToBlockCoord(int v, int offset) { return (v << 4) + offset; }
    public static long asLong(int x, int y, int z) { return ((long) x & 4194303L) << 42 | (long) y & 1048575L | ((long) z & 4194303L) << 20; }
    public static long asLong(BlockPos pos) { return asLong(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ())); }
    public static long blockToSection(long packedBlockPos) { return asLong(blockToSectionCoord(BlockPos.getX(packedBlockPos)), blockToSectionCoord(BlockPos.getY(packedBlockPos)), blockToSectionCoord(BlockPos.getZ(packedBlockPos))); }
    public static int x(long packed) { return (int) (packed << 0 >> 42); }
    public static int y(long packed) { return (int) (packed << 44 >> 44); }
    public static int z(long packed) { return (int) (packed << 22 >> 42); }
    public long asLong() { return asLong(getX(), getY(), getZ()); }
    public int x() { return getX(); }
    public int y() { return getY(); }
    public int z() { return getZ(); }
    public int minBlockX() { return getX() << 4; }
    public int minBlockY() { return getY() << 4; }
    public int minBlockZ() { return getZ() << 4; }
    public int maxBlockX() { return (getX() << 4) + 15; }
    public int maxBlockY() { return (getY() << 4) + 15; }
    public int maxBlockZ() { return (getZ() << 4) + 15; }
    public BlockPos origin() { return new BlockPos(minBlockX(), minBlockY(), minBlockZ()); }
    public BlockPos center() { return origin().offset(8, 8, 8); }
    public ChunkPos chunk() { return new ChunkPos(getX(), getZ()); }
}
