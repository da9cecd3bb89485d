package com.lanvera.useless.stretcher.content.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.stretcher.init.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;

/** J43: the time-stop key freezes the level for everyone but the staff holder; the time-flow clock marks it and fades. */
class TimeStopTest {
    static void tick(Host host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.server.tickServer(() -> true);
            host.server.runAllTasks();
            host.client.tick();
        }
    }

    static void pressTimeStop(Host host) {
        assertNotNull(host.client.press("wondrous_staff_time_stop"));
        tick(host, 1);
    }

    @Test
    void theKeyStopsAndRestartsTime() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        ServerLevel level = player.serverLevel();
        Minecraft.getInstance().setScreen(null);
        player.teleportTo(50040.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ItemEntity falling = new ItemEntity(level, 50044.5, 80, 0.5, new ItemStack(Items.CLOCK));
        falling.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        level.addFreshEntity(falling);
        player.takeSentMessages();

        pressTimeStop(host);
        assertFalse(TimeStopManager.isPaused(level), "the key does nothing without the staff");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WONDROUS_STAFF.get()));
        pressTimeStop(host);
        assertTrue(TimeStopManager.isPaused(level));
        assertTrue(player.takeSentMessages().stream().anyMatch(m -> m.message().getString().equals("msg.useless_stretcher.time_stop.start")));
        List<TimeFlowEntity> flows = level.getEntitiesOfClass(TimeFlowEntity.class, new AABB(player.blockPosition()).inflate(3));
        assertEquals(1, flows.size(), "a time-flow clock marks where the stop began");
        TimeFlowEntity flow = flows.getFirst();
        double y = falling.getY();
        tick(host, 5);
        assertEquals(y, falling.getY(), "other entities stand still");
        assertTrue(flow.isEnabled());

        // Pressing again ends the stop: the item falls again, the clock fades and goes after 40 ticks.
        pressTimeStop(host);
        assertFalse(TimeStopManager.isPaused(level));
        tick(host, 2);
        assertTrue(falling.getY() < y);
        assertFalse(flow.isEnabled());
        tick(host, 40);
        assertTrue(flow.isRemoved());
    }
}
