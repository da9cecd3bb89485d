/*
 * Sets box ranges of 2, 3 and 4 on x, y and z and a cap of 3, then breaks the origin of six iron
 * ores twice as the shared server player. The first break uses an iron pickaxe; the second, with
 * the cap raised to 10, uses an empty hand. Each time the test checks which ores are gone; after
 * the first it also checks that stone above the origin stays and that the broken ores drop one
 * item each. The finally block returns all four config values to their defaults even when an
 * assertion fails.
 */
package com.lanvera.useless.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvera.useless.config.ConfigManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A player's break chains to the same blocks in the configured box, nearest first, capped, with a tool that fits. */
class EnhancedChainMiningUtilsTest {
    @Test
    void aBreakWithTheRightToolMinesTheNearestSameBlocksInTheConfiguredBox() {
        ServerPlayer player = Host.shared().player;
        ServerLevel level = player.serverLevel();
        BlockPos origin = new BlockPos(60070, 90, 0);
        // Offsets: east 1, up 3 and south 4 lie in the box; east 3 exceeds x range 2 and down 4
        // exceeds y range 3. Nearest first with a cap of 3 takes the origin, east 1 and up 3,
        // leaving south 4.
        List<BlockPos> ores = List.of(origin, origin.east(), origin.above(3), origin.south(4), origin.east(3), origin.below(4));
        ConfigManager.CHAIN_MINING_RANGE_X.set(2);
        ConfigManager.CHAIN_MINING_RANGE_Y.set(3);
        ConfigManager.CHAIN_MINING_RANGE_Z.set(4);
        ConfigManager.CHAIN_MINING_MAX_BLOCKS.set(3);
        try {
            ores.forEach(pos -> level.setBlock(pos, Blocks.IRON_ORE.defaultBlockState(), 3));
            level.setBlock(origin.above(), Blocks.STONE.defaultBlockState(), 3);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            player.gameMode.destroyBlock(origin);
            // The cap counts the origin; the box leaves out east(3) and below(4); another kind of block stays.
            assertEquals(List.of(true, true, true, false, false, false), ores.stream().map(level::isEmptyBlock).toList());
            assertTrue(level.getBlockState(origin.above()).is(Blocks.STONE));
            // Inflating by 5 covers all six ore positions; a total of 3 items means one drop per
            // broken ore.
            assertEquals(3, level.getEntitiesOfClass(ItemEntity.class, new AABB(origin).inflate(5), e -> true).stream()
                    .mapToInt(e -> e.getItem().getCount()).sum(), "each broken ore drops");

            // Raised so the cap cannot be what stops the second chain.
            ConfigManager.CHAIN_MINING_MAX_BLOCKS.set(10);
            // Refills the three broken ores; the others are still iron ore.
            ores.forEach(pos -> level.setBlock(pos, Blocks.IRON_ORE.defaultBlockState(), 3));
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.gameMode.destroyBlock(origin);
            // An empty hand is no correct tool: the origin alone breaks.
            assertEquals(List.of(true, false, false, false, false, false), ores.stream().map(level::isEmptyBlock).toList());
        } finally {
            for (var value : List.of(ConfigManager.CHAIN_MINING_RANGE_X, ConfigManager.CHAIN_MINING_RANGE_Y,
                    ConfigManager.CHAIN_MINING_RANGE_Z, ConfigManager.CHAIN_MINING_MAX_BLOCKS)) value.set(value.getDefault());
        }
    }
}
