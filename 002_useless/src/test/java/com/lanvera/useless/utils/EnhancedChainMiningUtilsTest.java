package com.lanvera.useless.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvera.useless.config.ConfigManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** J56: the chain-mining search: same blocks in the configured box, nearest first, capped. */
class EnhancedChainMiningUtilsTest {
    @Test
    void findsTheNearestSameBlocksInTheConfiguredBox() {
        ServerLevel level = Host.shared().server.overworld();
        BlockPos origin = new BlockPos(60070, 90, 0);
        for (BlockPos pos : List.of(origin, origin.east(), origin.above(3), origin.south(4), origin.east(3), origin.below(4))) {
            level.setBlock(pos, Blocks.AMETHYST_BLOCK.defaultBlockState(), 3);
        }
        level.setBlock(origin.above(), Blocks.STONE.defaultBlockState(), 3);
        ConfigManager.CHAIN_MINING_RANGE_X.set(2);
        ConfigManager.CHAIN_MINING_RANGE_Y.set(3);
        ConfigManager.CHAIN_MINING_RANGE_Z.set(4);
        ConfigManager.CHAIN_MINING_MAX_BLOCKS.set(3);
        try {
            ItemStack hand = new ItemStack(Items.CLOCK);
            assertEquals(List.of(origin, origin.east(), origin.above(3)),
                    EnhancedChainMiningUtils.findBlocksToMine(origin, Blocks.AMETHYST_BLOCK.defaultBlockState(), level, hand, true));
            ConfigManager.CHAIN_MINING_MAX_BLOCKS.set(10);
            assertEquals(List.of(origin, origin.east(), origin.above(3), origin.south(4)),
                    EnhancedChainMiningUtils.findBlocksToMine(origin, Blocks.AMETHYST_BLOCK.defaultBlockState(), level, hand, true));
            // Without force, only blocks the held stack can harvest count.
            assertEquals(List.of(), EnhancedChainMiningUtils.findBlocksToMine(origin, Blocks.AMETHYST_BLOCK.defaultBlockState(), level, hand, false));
        } finally {
            for (var value : List.of(ConfigManager.CHAIN_MINING_RANGE_X, ConfigManager.CHAIN_MINING_RANGE_Y,
                    ConfigManager.CHAIN_MINING_RANGE_Z, ConfigManager.CHAIN_MINING_MAX_BLOCKS)) value.set(value.getDefault());
        }
    }
}
