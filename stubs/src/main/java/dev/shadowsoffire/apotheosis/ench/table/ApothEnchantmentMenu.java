// Stand-in for the Apotheosis mod's dev.shadowsoffire.apotheosis.ench.table.ApothEnchantmentMenu: the enchanting table menu and its table stats.
package dev.shadowsoffire.apotheosis.ench.table;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class ApothEnchantmentMenu {
    /** The stats of the shelves around a table at the given enchanting level. */
    public static TableStats gatherStats(Level level, BlockPos pos, int itemEnch) {
        return new TableStats(0, 0, 0, 0, 0, Set.of(), false);
    }

    public record TableStats(float eterna, float quanta, float arcana, float rectification, int clues,
                             Set<ResourceLocation> blacklist, boolean treasure) {
    }
}
