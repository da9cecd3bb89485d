package com.lanvera.useless.stretcher.content.apotheosis;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What the staff may mark for the Apotheosis boost, and the boost a marked table receives.
 */
public final class ApotheosisStaffSettings {
    /** The stats a table marked with the staff gains: eterna, quanta, arcana and clues. */
    public static final ApotheosisTableData.Boost TABLE_BOOST = new ApotheosisTableData.Boost(50.0F, 25.0F, 25.0F, 1);

    private ApotheosisStaffSettings() {
    }

    /**
     * The vanilla enchanting table, which Apotheosis takes over, or any Apotheosis block whose id
     * ends in "enchanting_table".
     */
    public static boolean isTable(BlockState state) {
        if (state.is(Blocks.ENCHANTING_TABLE)) return true;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && id.getNamespace().equals("apotheosis") && id.getPath().endsWith("enchanting_table");
    }
}
