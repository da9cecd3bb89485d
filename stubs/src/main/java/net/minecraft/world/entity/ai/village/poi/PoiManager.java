// Stand-in for the host game's net.minecraft.world.entity.ai.village.poi.PoiManager: points of interest are not tracked.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class PoiManager {
    public void checkConsistencyWithBlocks(SectionPos pos, LevelChunkSection section) {}
}
