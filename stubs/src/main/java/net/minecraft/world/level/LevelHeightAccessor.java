// Stand-in for the host game's net.minecraft.world.level.LevelHeightAccessor: only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int getHeight();

    int getMinBuildHeight();

    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }

    default int getSectionsCount() { return getMaxSection() - getMinSection(); }

    default int getMinSection() { return getMinBuildHeight() >> 4; }

    default int getMaxSection() { return ((getMaxBuildHeight() - 1) >> 4) + 1; }

    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }

    default int getSectionIndex(int y) { return getSectionIndexFromSectionY(y >> 4); }

    default int getSectionIndexFromSectionY(int sectionY) { return sectionY - getMinSection(); }

    default int getSectionYFromSectionIndex(int index) { return index + getMinSection(); }

    static LevelHeightAccessor create(int minBuildHeight, int height) {
        return new LevelHeightAccessor() {
            public int getHeight() { return height; }
            public int getMinBuildHeight() { return minBuildHeight; }
        };
    }
}
