package com.lanvera.useless.stretcher.content.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jdte.common.blockentities.CoalescedAcceleratedMachine;
import com.lanvera.useless.stretcher.init.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** J42: the staff advances a living entity's timers, and on a machine sets a marker that gives it extra ticks each server tick. */
class StaffAccelerationTest {
    /** A machine that counts its ticks; the batching one takes extra ticks through the other mod's contract instead. */
    static class Machine extends BlockEntity {
        int ticks;

        Machine(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }
    }

    static final class BatchingMachine extends Machine implements CoalescedAcceleratedMachine {
        int accumulated;
        final List<Integer> flushed = new ArrayList<>();

        BatchingMachine(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

        @Override public void accumulateAcceleratedTicks(int ticks) { accumulated += ticks; }

        @Override public void flushAcceleratedTicks() { flushed.add(accumulated); accumulated = 0; }
    }

    static final class MachineBlock extends Block implements EntityBlock {
        final boolean batching;
        BlockEntityType<Machine> type;

        MachineBlock(boolean batching) {
            super(BlockBehaviour.Properties.of());
            this.batching = batching;
            type = BlockEntityType.Builder.<Machine>of((pos, state) -> batching ? new BatchingMachine(type, pos, state)
                    : new Machine(type, pos, state), this).build(null);
        }

        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return type.create(pos, state); }

        @SuppressWarnings("unchecked")
        @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            return (l, p, s, machine) -> ((Machine) machine).ticks++;
        }
    }

    static void tick(Host host) {
        host.server.tickServer(() -> true);
        host.server.runAllTasks();
    }

    static Machine machineWithMarker(ServerPlayer player, BlockPos pos, boolean batching) {
        ServerLevel level = player.serverLevel();
        level.setBlock(pos, new MachineBlock(batching).defaultBlockState(), 3);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        assertEquals(1, level.getEntitiesOfClass(WondrousStaffAccelerationEntity.class, new AABB(pos)).size(), "one marker per block");
        return (Machine) level.getBlockEntity(pos);
    }

    @Test
    void livingTimersAndMachines() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        ServerLevel level = player.serverLevel();
        player.teleportTo(50060.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WONDROUS_STAFF.get()));

        Chicken chick = EntityType.CHICKEN.create(level);
        chick.moveTo(50061.5, 64, 0.5, 0.0F, 0.0F);
        chick.setAge(-24000);
        level.addFreshEntity(chick);
        player.interactOn(chick, InteractionHand.MAIN_HAND);
        assertEquals(-24000 + EntityTimerAcceleration.DEFAULT_SPEED, chick.getAge());

        Machine plain = machineWithMarker(player, new BlockPos(50062, 64, 3), false);
        tick(host);
        // Its own tick plus speed - 1 extra ones.
        assertEquals(EntityTimerAcceleration.DEFAULT_SPEED, plain.ticks);

        level.getEntitiesOfClass(WondrousStaffAccelerationEntity.class, new AABB(plain.getBlockPos())).forEach(m -> m.discard());
        BatchingMachine batching = (BatchingMachine) machineWithMarker(player, new BlockPos(50064, 64, 3), true);
        for (int i = 0; i < 4; i++) tick(host);
        assertEquals(4, batching.ticks, "normal ticks go on");
        // Extra ticks reach the machine batched, flushed once per server tick while the wall-clock budget allows.
        assertTrue(!batching.flushed.isEmpty());
        assertEquals(4 * (EntityTimerAcceleration.DEFAULT_SPEED - 1),
                batching.flushed.stream().mapToInt(Integer::intValue).sum() + batching.accumulated);
    }
}
