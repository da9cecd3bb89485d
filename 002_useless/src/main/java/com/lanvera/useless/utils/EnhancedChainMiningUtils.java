/*
 * Scans a configurable box around a mined block for blocks of the same type, keeps those the held
 * item can harvest unless mining is forced, and returns them nearest first, capped at a configured
 * count.
 */
package com.lanvera.useless.utils;

import com.lanvera.useless.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class EnhancedChainMiningUtils {

    public static List<BlockPos> findBlocksToMine(
        BlockPos originPos,
        BlockState originState,
        Level level,
        ItemStack stack,
        boolean forceMining
    ) {
        // 读取配置值

        int rangeX = ConfigManager.getChainMiningRangeX();
        int rangeY = ConfigManager.getChainMiningRangeY();
        int rangeZ = ConfigManager.getChainMiningRangeZ();

        Block originBlock = originState.getBlock();

        // 收集所有相同的方块
        List<BlockPos> allBlocks = new ArrayList<>();

        // Each axis runs from -range to +range inclusive, so a range of 2 gives 5×5×5 = 125
        // positions, including the origin itself.
        for (int x = -rangeX; x <= rangeX; x++) {
            for (int y = -rangeY; y <= rangeY; y++) {
                for (int z = -rangeZ; z <= rangeZ; z++) {
                    BlockPos currentPos = originPos.offset(x, y, z);

                    // Empty positions are skipped before their state is read.
                    if (level.isEmptyBlock(currentPos)) {
                        continue;
                    }

                    BlockState currentState = level.getBlockState(currentPos);
                    Block currentBlock = currentState.getBlock();

                    // 检查方块是否相同
                    if (currentBlock == originBlock) {
                        // 检查是否可以挖掘
                        if (forceMining || stack.isCorrectToolForDrops(currentState)) {
                            allBlocks.add(currentPos);
                        }
                    }
                }
            }
        }

        // 按距离中心点排序
        allBlocks.sort((pos1, pos2) -> {
            // Squared distance orders positions the same as true distance; ties keep scan order
            // because List.sort is stable.
            double dist1 = pos1.distSqr(originPos);
            double dist2 = pos2.distSqr(originPos);
            return Double.compare(dist1, dist2);
        });

        // 限制最大挖掘数量
        int maxBlocks = ConfigManager.getChainMiningMaxBlocks();
        // Sorting first means the cap keeps the closest blocks: 40 matches with a cap of 32 return
        // the nearest 32, as a view backed by allBlocks.
        if (allBlocks.size() > maxBlocks) {
            return allBlocks.subList(0, maxBlocks);
        }

        return allBlocks;
    }
}
