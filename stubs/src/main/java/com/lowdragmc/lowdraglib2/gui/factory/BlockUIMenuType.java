// Stand-in for the LDLib2 mod's com.lowdragmc.lowdraglib2.gui.factory.BlockUIMenuType: menus opened on a block.
package com.lowdragmc.lowdraglib2.gui.factory;

import net.minecraft.core.BlockPos;

public final class BlockUIMenuType {
    private BlockUIMenuType() {
    }

    /** The UI holder of a block menu: the block's position. */
    public static class BlockUIHolder {
        public final BlockPos pos;

        public BlockUIHolder(BlockPos pos) {
            this.pos = pos;
        }
    }
}
