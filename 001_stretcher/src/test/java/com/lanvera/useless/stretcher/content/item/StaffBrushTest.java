package com.lanvera.useless.stretcher.content.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** J41: with loot refresh on, one staff click brushes a suspicious block to the end, and the block stays to be brushed again. */
class StaffBrushTest {
    static InteractionResult useOn(ServerPlayer player, BlockPos pos) {
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
    }

    static BrushableBlockEntity suspiciousSand(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.SUSPICIOUS_SAND.defaultBlockState(), 3);
        return (BrushableBlockEntity) level.getBlockEntity(pos);
    }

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
        tag.put("item", new ItemStack(Items.CLOCK).save(level.registryAccess()));
        sand.loadWithComponents(tag, level.registryAccess());
        ItemStack staff = new ItemStack(ModItems.WONDROUS_STAFF.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, staff);

        useOn(player, pos);
        assertEquals(0, drops(level, pos).size(), "loot refresh is off by default: no brushing");
        staff.set(StretcherComponents.WONDROUS_STAFF_LOOT_REFRESH.get(), true);
        assertEquals(InteractionResult.CONSUME, useOn(player, pos));
        assertSame(sand, level.getBlockEntity(pos), "the block stays");
        assertEquals(0, level.getBlockState(pos).getValue(BlockStateProperties.DUSTED));
        assertEquals(InteractionResult.CONSUME, useOn(player, pos));
        List<ItemEntity> drops = drops(level, pos);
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
        ResourceKey<net.minecraft.world.level.storage.loot.LootTable> table = ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.parse("minecraft:archaeology/desert_pyramid"));
        sand.setLootTable(table, 42L);
        ItemStack staff = new ItemStack(ModItems.WONDROUS_STAFF.get());
        staff.set(StretcherComponents.WONDROUS_STAFF_LOOT_REFRESH.get(), true);
        player.setItemInHand(InteractionHand.MAIN_HAND, staff);
        assertEquals(InteractionResult.CONSUME, useOn(player, pos));
        CompoundTag saved = sand.saveWithoutMetadata(level.registryAccess());
        assertEquals(table.location().toString(), saved.getString("LootTable"), "the table is rolled again next time");
        assertEquals(42L, saved.getLong("LootTableSeed"));
        // A plain brush (not the staff) still ends the block as the game does.
        for (int i = 0; i < 10; i++) sand.brush(level.getGameTime() + i * 10L, player, Direction.UP);
        assertSame(Blocks.SAND, level.getBlockState(pos).getBlock());
    }
}
