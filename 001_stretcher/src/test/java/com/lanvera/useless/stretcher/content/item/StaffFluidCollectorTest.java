package com.lanvera.useless.stretcher.content.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEFluidKey;
import appeng.blockentity.networking.ControllerBlockEntity;

import com.lanvera.useless.core.component.UComponents;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;
import com.lanvera.useless.stretcher.network.Network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

import standin.Host;

/** J37, J38: fluid settings reach the staff through their payload; the server tick drains water into the linked grid. */
class StaffFluidCollectorTest {
    static void tick(Host host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.server.tickServer(() -> true);
            host.server.runAllTasks();
            host.client.tick();
        }
    }

    /** A staff in the main hand linked to a controller at x=50000, and three water sources beside the player. */
    static ControllerBlockEntity setUp(Host host, int z) {
        ServerPlayer player = host.player;
        BlockPos controller = new BlockPos(50000, 70, z);
        player.serverLevel().setBlock(controller, ControllerBlockEntity.BLOCK.defaultBlockState(), 3);
        ItemStack staff = new ItemStack(ModItems.WONDROUS_STAFF.get());
        staff.set(UComponents.WIRELESS_LINK_TARGET.get(), GlobalPos.of(player.level().dimension(), controller));
        staff.set(UComponents.AEStoragePriorityComponent.get(), true);
        player.setItemInHand(InteractionHand.MAIN_HAND, staff);
        player.teleportTo(50003.5, 64, z + 0.5);
        for (int dx = 1; dx <= 3; dx++) player.serverLevel().setBlock(new BlockPos(50003 + dx, 64, z), Blocks.WATER.defaultBlockState(), 3);
        host.client.sync();
        return (ControllerBlockEntity) player.serverLevel().getBlockEntity(controller);
    }

    @Test
    void settingsPayloadThenTheTickDrainsWaterIntoTheGrid() {
        Host host = Host.shared();
        ControllerBlockEntity grid = setUp(host, 0);
        tick(host, 10);
        assertEquals(0, grid.stored.get(AEFluidKey.of(Fluids.WATER)), "collection is off by default");

        Network.sendStaffFluidSettings(true, 3, 64, InteractionHand.MAIN_HAND);
        host.server.runAllTasks();
        ItemStack staff = host.player.getMainHandItem();
        assertTrue(StaffFluidCollector.enabled(staff));
        assertEquals(3, StaffFluidCollector.radius(staff));
        tick(host, 5);
        for (int dx = 1; dx <= 3; dx++) assertSame(Blocks.AIR, host.player.level().getBlockState(new BlockPos(50003 + dx, 64, 0)).getBlock());
        assertEquals(3000, grid.stored.get(AEFluidKey.of(Fluids.WATER)));

        // The handler re-checks the hand: settings for an empty offhand change nothing.
        Network.sendStaffFluidSettings(false, 1, 1, InteractionHand.OFF_HAND);
        host.server.runAllTasks();
        assertTrue(StaffFluidCollector.enabled(host.player.getMainHandItem()));
    }

    @Test
    void onlyWholeBucketsAreDrainedAndAPendingRestGoesInFirst() {
        Host host = Host.shared();
        ControllerBlockEntity grid = setUp(host, 40);
        grid.capacity = 1500;
        StaffFluidCollector.configure(host.player.getMainHandItem(), true, 4, 64);
        tick(host, 3);
        ItemStack staff = host.player.getMainHandItem();
        AEFluidKey water = AEFluidKey.of(Fluids.WATER);
        assertEquals(1000, grid.stored.get(water), "a block goes only when its whole bucket fits");
        assertSame(Blocks.WATER, host.player.level().getBlockState(new BlockPos(50006, 64, 40)).getBlock());

        // A rest left from an earlier drain goes in before anything new is drained, as far as it fits.
        staff.set(StretcherComponents.STAFF_FLUID_PENDING.get(), new StaffFluidCollector.PendingFluid(water, 700));
        tick(host, 1);
        assertEquals(1500, grid.stored.get(water));
        assertEquals(200, staff.get(StretcherComponents.STAFF_FLUID_PENDING.get()).amount());

        // A protection handler vetoes drains through the break event: the rest still goes in, the blocks stay.
        grid.capacity = Long.MAX_VALUE;
        java.util.function.Consumer<BlockEvent.BreakEvent> veto = e -> {
            if (e instanceof StaffFluidCollector.DrainPermissionCheck) e.setCanceled(true);
        };
        NeoForge.EVENT_BUS.addListener(veto);
        try {
            tick(host, 3);
        } finally {
            NeoForge.EVENT_BUS.unregister(veto);
        }
        assertNull(staff.get(StretcherComponents.STAFF_FLUID_PENDING.get()));
        assertEquals(1700, grid.stored.get(water));
        assertSame(Blocks.WATER, host.player.level().getBlockState(new BlockPos(50006, 64, 40)).getBlock());
        // Without a link the staff collects nothing.
        staff.remove(UComponents.WIRELESS_LINK_TARGET.get());
        tick(host, 3);
        assertEquals(1700, grid.stored.get(water));
    }
}
