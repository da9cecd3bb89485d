/*
 * Tests the staff's fluid collection into a linked grid and its loot refresh on suspicious blocks.
 * setUp links a fresh staff to a grid controller and puts three water sources next to the player;
 * the settings then come either through the network payload or straight from configure. Drained
 * water is counted in grid.stored at 1000 per source block, only whole buckets leave the world,
 * and a rest held on the staff goes in first. The brushing tests use the staff on suspicious sand
 * and check the drops, the kept block and its saved loot table.
 */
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

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Fluid settings reach the staff through their payload; the server tick drains water into the linked grid.
 * With loot refresh on, one click brushes a suspicious block to the end, and the block stays to be brushed again.
 */
class WondrousStaffItemTest {
    /**
     * Same step as the entity test: server tick, queued tasks, client tick.
     */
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
        // The controller sits three blocks west of the player at height 70, so the water placed
        // below does not touch it.
        player.serverLevel().setBlock(controller, ControllerBlockEntity.BLOCK.defaultBlockState(), 3);
        ItemStack staff = new ItemStack(ModItems.WONDROUS_STAFF.get());
        // Links the staff to the controller by dimension and position.
        staff.set(UComponents.WIRELESS_LINK_TARGET.get(), GlobalPos.of(player.level().dimension(), controller));
        staff.set(UComponents.AEStoragePriorityComponent.get(), true);
        player.setItemInHand(InteractionHand.MAIN_HAND, staff);
        player.teleportTo(50003.5, 64, z + 0.5);
        // Water goes at x 50004 to 50006 in the player's row, all within a radius of 3.
        for (int dx = 1; dx <= 3; dx++) player.serverLevel().setBlock(new BlockPos(50003 + dx, 64, z), Blocks.WATER.defaultBlockState(), 3);
        // Syncs so the client sees the staff and the water before the test goes on.
        host.client.sync();
        return (ControllerBlockEntity) player.serverLevel().getBlockEntity(controller);
    }

    @Test
    void settingsPayloadThenTheTickDrainsWaterIntoTheGrid() {
        Host host = Host.shared();
        ControllerBlockEntity grid = setUp(host, 0);
        tick(host, 10);
        // Ten ticks with the staff as set up leave the grid empty.
        assertEquals(0, grid.stored.get(AEFluidKey.of(Fluids.WATER)), "collection is off by default");

        // Turns collection on with radius 3 for the main hand; runAllTasks handles the payload on
        // the server.
        Network.sendStaffFluidSettings(true, 3, 64, InteractionHand.MAIN_HAND);
        host.server.runAllTasks();
        ItemStack staff = host.player.getMainHandItem();
        assertTrue(StaffFluidCollector.enabled(staff));
        assertEquals(3, StaffFluidCollector.radius(staff));
        tick(host, 5);
        // All three sources are gone, so 3 times 1000 gives 3000 in the grid.
        for (int dx = 1; dx <= 3; dx++) assertSame(Blocks.AIR, host.player.level().getBlockState(new BlockPos(50003 + dx, 64, 0)).getBlock());
        assertEquals(3000, grid.stored.get(AEFluidKey.of(Fluids.WATER)));

        // The handler re-checks the hand.
        Network.sendStaffFluidSettings(false, 1, 1, InteractionHand.OFF_HAND);
        host.server.runAllTasks();
        assertTrue(StaffFluidCollector.enabled(host.player.getMainHandItem()));
    }

    @Test
    void onlyWholeBucketsAreDrainedAndAPendingRestGoesInFirst() {
        Host host = Host.shared();
        ControllerBlockEntity grid = setUp(host, 40);
        // A capacity of 1500 fits one 1000 bucket but not two, so only one of the three sources is
        // drained.
        grid.capacity = 1500;
        StaffFluidCollector.configure(host.player.getMainHandItem(), true, 4, 64);
        tick(host, 3);
        ItemStack staff = host.player.getMainHandItem();
        AEFluidKey water = AEFluidKey.of(Fluids.WATER);
        assertEquals(1000, grid.stored.get(water), "a block goes only when its whole bucket fits");
        assertSame(Blocks.WATER, host.player.level().getBlockState(new BlockPos(50006, 64, 40)).getBlock());

        // A rest from an earlier drain goes in first, as far as it fits.
        staff.set(StretcherComponents.STAFF_FLUID_PENDING.get(), new StaffFluidCollector.PendingFluid(water, 700));
        tick(host, 1);
        assertEquals(1500, grid.stored.get(water));
        assertEquals(200, staff.get(StretcherComponents.STAFF_FLUID_PENDING.get()).amount());

        // A handler vetoes drains through the break event: the rest still goes in, the blocks stay.
        grid.capacity = Long.MAX_VALUE;
        // Cancels only the drain's own permission check, a BreakEvent subclass, so other break
        // events pass.
        java.util.function.Consumer<BlockEvent.BreakEvent> veto = e -> {
            if (e instanceof StaffFluidCollector.DrainPermissionCheck) e.setCanceled(true);
        };
        NeoForge.EVENT_BUS.addListener(veto);
        try {
            // The listener is removed in finally so it does not stay on the shared event bus if a
            // tick throws.
            tick(host, 3);
        } finally {
            NeoForge.EVENT_BUS.unregister(veto);
        }
        assertNull(staff.get(StretcherComponents.STAFF_FLUID_PENDING.get()));
        // The 200 rest goes in (1500 + 200 = 1700), while every drain is vetoed.
        assertEquals(1700, grid.stored.get(water));
        assertSame(Blocks.WATER, host.player.level().getBlockState(new BlockPos(50006, 64, 40)).getBlock());
    }

    /**
     * Hits half a block above the centre, on the block's top face.
     */
    static InteractionResult useOn(ServerPlayer player, BlockPos pos) {
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
    }

    static BrushableBlockEntity suspiciousSand(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.SUSPICIOUS_SAND.defaultBlockState(), 3);
        return (BrushableBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Item entities within 2 blocks of the block.
     */
    static List<ItemEntity> drops(ServerLevel level, BlockPos pos) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
    }

    @Test
    void brushingTwiceGivesTheRewardTwiceAndKeepsTheBlock() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(50030, 64, 0);
        player.teleportTo(50030.5, 64, 2.5);
        BrushableBlockEntity sand = suspiciousSand(level, pos);
        CompoundTag tag = new CompoundTag();
        // The sand's buried item is set to a clock through a loaded tag.
        tag.put("item", new ItemStack(Items.CLOCK).save(level.registryAccess()));
        sand.loadWithComponents(tag, level.registryAccess());
        ItemStack staff = new ItemStack(ModItems.WONDROUS_STAFF.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, staff);

        useOn(player, pos);
        // Without loot refresh the use brushes nothing, so no drop appears.
        assertEquals(0, drops(level, pos).size(), "loot refresh is off by default: no brushing");
        staff.set(StretcherComponents.WONDROUS_STAFF_LOOT_REFRESH.get(), true);
        assertEquals(InteractionResult.CONSUME, useOn(player, pos));
        assertSame(sand, level.getBlockEntity(pos), "the block stays");
        // After brushing to the end, dusting progress is back at 0 and the same block entity
        // stays.
        assertEquals(0, level.getBlockState(pos).getValue(BlockStateProperties.DUSTED));
        assertEquals(InteractionResult.CONSUME, useOn(player, pos));
        List<ItemEntity> drops = drops(level, pos);
        // Two uses give two clocks from the one block.
        assertEquals(2, drops.size());
        drops.forEach(d -> assertSame(Items.CLOCK, d.getItem().getItem()));
    }

    @Test
    void aLootTableBlockGetsItsTableBackAcrossASave() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(50034, 64, 0);
        player.teleportTo(50034.5, 64, 2.5);
        BrushableBlockEntity sand = suspiciousSand(level, pos);
        var table = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse("minecraft:archaeology/desert_pyramid"));
        // Table and seed 42 are set so the save below can be compared with them.
        sand.setLootTable(table, 42L);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WONDROUS_STAFF.get()));
        player.getMainHandItem().set(StretcherComponents.WONDROUS_STAFF_LOOT_REFRESH.get(), true);
        assertEquals(InteractionResult.CONSUME, useOn(player, pos));
        // The saved tag must still name the table and seed after a refresh brushing.
        CompoundTag saved = sand.saveWithoutMetadata(level.registryAccess());
        assertEquals(table.location().toString(), saved.getString("LootTable"), "the table is rolled again next time");
        assertEquals(42L, saved.getLong("LootTableSeed"));
    }
}
