/*
 * Builds the NeoForge config spec for chain mining in a static block, under a chain_mining
 * section. Each value is exposed through a getter that falls back to its default until the config
 * is loaded.
 */
package com.lanvera.useless.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigManager {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue CHAIN_MINING_RANGE_X;
    public static final ModConfigSpec.IntValue CHAIN_MINING_RANGE_Y;
    public static final ModConfigSpec.IntValue CHAIN_MINING_RANGE_Z;
    public static final ModConfigSpec.IntValue CHAIN_MINING_MAX_BLOCKS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("chain_mining");
        // Each axis range allows 0 to 32 and defaults to 5, so by its comment the default search
        // spans 11 blocks along each axis; max_blocks allows 0 to 4096 with a default of 64.
        CHAIN_MINING_RANGE_X = builder.comment("Blocks searched on each side of the origin along X")
                .defineInRange("range_x", 5, 0, 32);
        CHAIN_MINING_RANGE_Y = builder.comment("Blocks searched on each side of the origin along Y")
                .defineInRange("range_y", 5, 0, 32);
        CHAIN_MINING_RANGE_Z = builder.comment("Blocks searched on each side of the origin along Z")
                .defineInRange("range_z", 5, 0, 32);
        CHAIN_MINING_MAX_BLOCKS = builder.comment("Most blocks broken by one chain")
                .defineInRange("max_blocks", 64, 0, 4096);
        builder.pop();
        SPEC = builder.build();
    }

    private ConfigManager() {
    }

    public static int getChainMiningRangeX() {
        return value(CHAIN_MINING_RANGE_X);
    }

    public static int getChainMiningRangeY() {
        return value(CHAIN_MINING_RANGE_Y);
    }

    public static int getChainMiningRangeZ() {
        return value(CHAIN_MINING_RANGE_Z);
    }

    public static int getChainMiningMaxBlocks() {
        return value(CHAIN_MINING_MAX_BLOCKS);
    }

    /** Before the config file is loaded the defaults apply. */
    private static int value(ModConfigSpec.IntValue value) {
        // Returning the declared default before the spec is loaded means the getters can be called
        // at any time.
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }
}
