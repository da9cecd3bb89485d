/*
 * Drives the wondrous staff end to end through one shared server-and-client host: staff screen
 * clicks switch phase flight and the interaction lock, a key press starts a timed freeze of the
 * level, and staff uses on a mob or a block speed up its timers or ticks. Host.shared() gives
 * every test the same world and player, so each test moves the player to its own far x coordinate
 * and puts health, screen and abilities back at its end. The tick helper advances server and
 * client in step, so client-side checks see server changes after each tick.
 */
package com.lanvera.useless.stretcher.content.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jdte.common.blockentities.CoalescedAcceleratedMachine;
import com.lanvera.useless.stretcher.client.StaffFlightStrideClient;
import com.lanvera.useless.stretcher.init.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * The MAIN page's phase switch makes the holder fly through blocks with no fall build-up; the interaction lock.
 * The time-stop key freezes the level but for the staff holder; the time-flow clock marks it and fades.
 * The staff advances a living entity's timers, and on a machine sets a marker giving it extra ticks.
 */
class WondrousStaffTest {
    /**
     * Prefix of the staff config translation keys; click builds a button label from it, e.g.
     * click(host, "phase", false) looks for
     * "gui.useless_stretcher.staff_config.phase[gui.useless_stretcher.staff_config.off]", the
     * button as it reads while phase is off.
     */
    static final String CONFIG = "gui.useless_stretcher.staff_config.";

    /**
     * Runs full game ticks: each one ticks the server, then runs the server's queued tasks so work
     * queued during the tick is done before the client ticks.
     */
    static void tick(Host host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.server.tickServer(() -> true);
            host.server.runAllTasks();
            host.client.tick();
        }
    }

    /**
     * The label holds the setting's current state, so "now" must match it; a missing button fails
     * the test with the setting's name, and the queued tasks are run so the change is applied
     * before the caller checks it.
     */
    static void click(Host host, String setting, boolean now) {
        assertTrue(host.client.click(CONFIG + setting + "[" + CONFIG + (now ? "on" : "off") + "]"), setting);
        host.server.runAllTasks();
    }

    /**
     * Only posts the event for the block under the player's feet, hit on its top face, and reports
     * whether a listener cancelled it; no block is actually used.
     */
    static boolean rightClickCancelled(ServerPlayer player) {
        BlockPos pos = player.blockPosition().below();
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))).isCanceled();
    }

    /**
     * Phase on means flight, no collision, no fall distance and a stride mark synced to the
     * client; the lock then cancels interactions, and phase off brings back normal abilities and
     * fall damage.
     */
    @Test
    void phaseFlightInteractionLockAndRestore() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        player.teleportTo(50020.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WONDROUS_STAFF.get()));
        // Syncs first so the client player holds the staff before it is used on the client.
        host.client.sync();
        var local = Minecraft.getInstance().player;
        // Using the staff on the client opens its screen; only if that screen is open is it
        // switched to the MAIN tab, where the phase buttons sit.
        local.getItemInHand(InteractionHand.MAIN_HAND).use(local.level(), local, InteractionHand.MAIN_HAND);
        if (Minecraft.getInstance().screen instanceof com.lanvera.useless.stretcher.client.StaffScreen staff)
            staff.navigate(com.lanvera.useless.stretcher.client.StaffScreen.Tab.MAIN);

        // Phase starts off, so its button is found by its "off" label.
        click(host, "phase", false);
        assertTrue(StaffPhaseManager.noPhysics(local), "the server's phase state reaches the client player at once");
        // A large fall distance set before ticking shows that the phase ticks reset it to 0.
        player.fallDistance = 20.0F;
        tick(host, 2);
        assertTrue(player.getAbilities().flying && player.getAbilities().mayfly);
        assertTrue(StaffPhaseManager.ignoresMovementCollision(player));
        assertEquals(0.0F, player.fallDistance, "no fall distance builds up");
        assertTrue(player.hasData(StaffFlightStrideState.ACTIVE), "flying under the staff marks the flight stride");
        assertNotNull(StaffFlightStrideClient.animation(local), "the synced mark reaches the client, which strides");
        float health = player.getHealth();
        // A half-block drop onto the ground while phasing must leave health unchanged.
        player.move(MoverType.SELF, new Vec3(0, -0.5, 0));
        assertEquals(health, player.getHealth(), "phasing: no fall damage");
        assertFalse(rightClickCancelled(player), "interaction stays allowed by default");

        // The lock is also off by default, so its button too is found by its "off" label.
        click(host, "phase_interaction", true);
        assertTrue(rightClickCancelled(player), "the lock cancels interactions");

        // Switching phase off gives back the survival abilities and collision.
        click(host, "phase", true);
        tick(host, 2);
        assertFalse(player.getAbilities().mayfly || player.getAbilities().flying);
        assertFalse(StaffPhaseManager.noPhysics(player));
        assertFalse(player.hasData(StaffFlightStrideState.ACTIVE));
        assertFalse(rightClickCancelled(player));
        // Back half a block up with 10 blocks of fall distance, a one-block move lands the player:
        // 10 minus the 3 safe blocks gives 7 damage.
        player.teleportTo(50020.5, 64.5, 0.5);
        player.fallDistance = 10.0F;
        player.move(MoverType.SELF, new Vec3(0, -1, 0));
        assertEquals(health - 7, player.getHealth(), "landing after 10 blocks hurts by 10 - 3");
        // Health and screen are put back so later tests on the shared player start as before.
        player.setHealth(health);
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Flight granted by holding the beef tool is taken back when it is put away, but flight the
     * player already had is left alone.
     */
    @Test
    void theBeefToolTakesBackOnlyTheFlightItGave() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        // Survival mode, so no flight comes from the game mode itself.
        player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        // Each hand placement below takes a fresh copy of this stack.
        ItemStack beef = new ItemStack(com.lanvera.useless.init.ModItems.ENDLESS_BEAF.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, beef.copy());
        tick(host, 1);
        assertTrue(player.getAbilities().mayfly, "holding the beef tool grants flight");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        tick(host, 1);
        assertFalse(player.getAbilities().mayfly, "putting it away takes that flight back");

        // Flight from another source stays when the tool is put away.
        player.getAbilities().mayfly = true;
        player.setItemInHand(InteractionHand.MAIN_HAND, beef.copy());
        tick(host, 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        tick(host, 1);
        assertTrue(player.getAbilities().mayfly, "the other source's flight is kept");
        // Cleared so later tests do not inherit flight.
        player.getAbilities().mayfly = false;
    }

    /**
     * Presses the time-stop key mapping on the client, failing if it is not found, then ticks once
     * so its effect reaches the server.
     */
    static void pressTimeStop(Host host) {
        assertNotNull(host.client.press("wondrous_staff_time_stop"));
        tick(host, 1);
    }

    /**
     * Without the staff the key does nothing; with it the level freezes but for the holder, a
     * clock entity marks the start, a second press is refused, and after the span everything moves
     * again.
     */
    @Test
    void theKeyStopsTimeForItsSpan() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        ServerLevel level = player.serverLevel();
        Minecraft.getInstance().setScreen(null);
        player.teleportTo(50040.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The clock item starts 16 blocks up with no motion, so only gravity moves it; its height
        // shows whether time runs.
        ItemEntity falling = new ItemEntity(level, 50044.5, 80, 0.5, new ItemStack(Items.CLOCK));
        falling.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        level.addFreshEntity(falling);
        // Clears earlier messages so the anyMatch checks below see only messages from these
        // presses.
        player.takeSentMessages();

        pressTimeStop(host);
        assertFalse(TimeStopManager.isPaused(level), "the key does nothing without the staff");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WONDROUS_STAFF.get()));
        pressTimeStop(host);
        assertTrue(TimeStopManager.isPaused(level));
        assertTrue(player.takeSentMessages().stream().anyMatch(m -> m.message().getString().equals("msg.useless_stretcher.time_stop.start")));
        // The time-flow clock is looked for within 3 blocks of the player's block.
        List<TimeFlowEntity> flows = level.getEntitiesOfClass(TimeFlowEntity.class, new AABB(player.blockPosition()).inflate(3));
        assertEquals(1, flows.size(), "a time-flow clock marks where the stop began");
        TimeFlowEntity flow = flows.getFirst();
        double y = falling.getY();
        tick(host, 5);
        assertEquals(y, falling.getY(), "other entities stand still");
        assertTrue(flow.isEnabled());

        // Pressing again is refused while it runs; at its end the item falls again, the clock fades and goes after 40 ticks.
        pressTimeStop(host);
        assertTrue(player.takeSentMessages().stream().anyMatch(m -> m.message().getString().equals("msg.useless_stretcher.time_stop.busy")));
        // Ticking the whole STAFF_TICKS span ends the stop.
        tick(host, TimeStopManager.STAFF_TICKS);
        assertFalse(TimeStopManager.isPaused(level));
        assertTrue(falling.getY() < y);
        assertFalse(flow.isEnabled());
        // The clock fades first and is removed only after these 40 further ticks.
        tick(host, 40);
        assertTrue(flow.isRemoved());
    }

    /** A machine that counts its ticks; the batching one takes extra ticks through the other mod's contract instead. */
    static class Machine extends BlockEntity {
        /**
         * Counted by MachineBlock's ticker, once for each ticker call.
         */
        int ticks;

        Machine(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }
    }

    static final class BatchingMachine extends Machine implements CoalescedAcceleratedMachine {
        /**
         * Extra ticks handed over since the last flush.
         */
        int accumulated;
        /**
         * Each flush records the accumulated count and resets it to 0, so the flushed sums plus
         * accumulated give all extra ticks handed over.
         */
        final List<Integer> flushed = new ArrayList<>();

        BatchingMachine(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

        @Override public void accumulateAcceleratedTicks(int ticks) { accumulated += ticks; }
        @Override public void flushAcceleratedTicks() { flushed.add(accumulated); accumulated = 0; }
    }

    /**
     * Test block whose block entity type is built per instance and makes a BatchingMachine or a
     * plain Machine according to the batching flag.
     */
    static final class MachineBlock extends Block implements EntityBlock {
        final boolean batching;
        /**
         * Not final because the factory lambda reads it; the lambda only runs on create, after the
         * constructor has assigned it.
         */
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
            // The ticker ignores the type argument and counts every call; the plain machine's
            // check expects its extra ticks to come through here too.
            return (l, p, s, machine) -> ((Machine) machine).ticks++;
        }
    }

    /**
     * One server tick and its queued tasks, with no client tick.
     */
    static void tickServer(Host host) {
        host.server.tickServer(() -> true);
        host.server.runAllTasks();
    }

    /**
     * Places a new machine block and uses the held staff on it twice; the count check shows a
     * second use adds no second marker.
     */
    static Machine machineWithMarker(ServerPlayer player, BlockPos pos, boolean batching) {
        ServerLevel level = player.serverLevel();
        level.setBlock(pos, new MachineBlock(batching).defaultBlockState(), 3);
        for (int i = 0; i < 2; i++) player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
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
        // Age -24000 makes the chicken a baby; one staff use must advance it by exactly
        // DEFAULT_SPEED ticks.
        chick.setAge(-24000);
        level.addFreshEntity(chick);
        player.interactOn(chick, InteractionHand.MAIN_HAND);
        assertEquals(-24000 + EntityTimerAcceleration.DEFAULT_SPEED, chick.getAge());

        Machine plain = machineWithMarker(player, new BlockPos(50062, 64, 3), false);
        // One server tick: the machine's own tick plus the extra ones.
        tickServer(host);
        // Its own tick plus up to speed - 1 extra ones, as far as the wall-clock budget of the tick allows.
        assertTrue(plain.ticks > 1 && plain.ticks <= EntityTimerAcceleration.DEFAULT_SPEED, "ticks " + plain.ticks);

        // Removes the plain machine's marker so it takes no more extra ticks.
        level.getEntitiesOfClass(WondrousStaffAccelerationEntity.class, new AABB(plain.getBlockPos())).forEach(m -> m.discard());
        BatchingMachine batching = (BatchingMachine) machineWithMarker(player, new BlockPos(50064, 64, 3), true);
        for (int i = 0; i < 4; i++) tickServer(host);
        // Only normal ticks reach the ticker here; the extra ones go through the batching
        // contract.
        assertEquals(4, batching.ticks, "normal ticks go on");
        // Extra ticks reach the machine batched, flushed once per server tick while the wall-clock budget allows.
        assertTrue(!batching.flushed.isEmpty());
        // With speed S, each of the 4 ticks hands over S - 1 extra ticks, e.g. S = 10 gives 36;
        // ticks not yet flushed still sit in accumulated and count too.
        assertEquals(4 * (EntityTimerAcceleration.DEFAULT_SPEED - 1),
                batching.flushed.stream().mapToInt(Integer::intValue).sum() + batching.accumulated);
    }
}
