package com.lanvera.useless.utils.mining;

import com.lanvera.useless.utils.EnhancedChainMiningUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Turns one broken block into a chain: the other blocks found by the chain search are broken
 * by the same player, nearest first.
 */
public final class MiningDispatcher {
    /** Breaks caused by the chain itself fire break events too; those must not chain again. */
    private static final ThreadLocal<Boolean> DISPATCHING = ThreadLocal.withInitial(() -> false);
    private static final double FORCE_REACH = 6.0D;

    private MiningDispatcher() {
    }

    public static void dispatchBreak(BlockEvent.BreakEvent event, ItemStack stack, Player player) {
        if (DISPATCHING.get() || !(player instanceof ServerPlayer serverPlayer) || !(event.getLevel() instanceof Level level)) {
            return;
        }
        breakChain(serverPlayer, level, event.getPos(), event.getState(), stack, false);
    }

    /**
     * Breaks the block the player looks at regardless of the held tool; with chain, its whole
     * chain too.
     */
    public static void dispatchForceBreak(Player player, boolean chain) {
        if (DISPATCHING.get() || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        HitResult hit = player.pick(FORCE_REACH, 0.0F, false);
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        Level level = player.level();
        BlockPos origin = blockHit.getBlockPos();
        BlockState state = level.getBlockState(origin);
        if (state.isAir()) {
            return;
        }
        if (chain) {
            breakChain(serverPlayer, level, origin, state, player.getMainHandItem(), true);
        }
        DISPATCHING.set(true);
        try {
            level.destroyBlock(origin, true, player);
        } finally {
            DISPATCHING.set(false);
        }
    }

    private static void breakChain(ServerPlayer player, Level level, BlockPos origin, BlockState state, ItemStack stack, boolean force) {
        List<BlockPos> targets = EnhancedChainMiningUtils.findBlocksToMine(origin, state, level, stack, force);
        DISPATCHING.set(true);
        try {
            for (BlockPos pos : targets) {
                if (pos.equals(origin)) continue;
                if (force) {
                    level.destroyBlock(pos, true, player);
                } else {
                    player.gameMode.destroyBlock(pos);
                }
            }
        } finally {
            DISPATCHING.set(false);
        }
    }
}
