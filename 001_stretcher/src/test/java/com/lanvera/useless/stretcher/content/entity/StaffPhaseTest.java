package com.lanvera.useless.stretcher.content.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.network.ClientStateReceiver;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

import standin.Host;

/** J39: the MAIN page's phase switch makes the holder fly through blocks with no fall build-up; the interaction lock. */
class StaffPhaseTest {
    static final String CONFIG = "gui.useless_stretcher.staff_config.";

    static void tick(Host host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.server.tickServer(() -> true);
            host.server.runAllTasks();
            host.client.tick();
        }
    }

    static void click(Host host, String setting, boolean now) {
        assertTrue(host.client.click(CONFIG + setting + "[" + CONFIG + (now ? "on" : "off") + "]"), setting);
        host.server.runAllTasks();
    }

    static boolean rightClickCancelled(ServerPlayer player) {
        BlockPos pos = player.blockPosition().below();
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))).isCanceled();
    }

    @Test
    void phaseFlightInteractionLockAndRestore() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        player.teleportTo(50020.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WONDROUS_STAFF.get()));
        host.client.sync();
        var local = Minecraft.getInstance().player;
        local.getItemInHand(InteractionHand.MAIN_HAND).use(local.level(), local, InteractionHand.MAIN_HAND);
        if (Minecraft.getInstance().screen instanceof com.lanvera.useless.stretcher.client.StaffScreen staff)
            staff.navigate(com.lanvera.useless.stretcher.client.StaffScreen.Tab.MAIN);

        click(host, "phase", false);
        assertTrue(ClientStateReceiver.staffPhase(), "the server sent the phase state to the client");
        player.fallDistance = 20.0F;
        tick(host, 2);
        assertTrue(player.getAbilities().flying && player.getAbilities().mayfly);
        assertTrue(StaffPhaseManager.ignoresMovementCollision(player));
        assertEquals(0.0F, player.fallDistance, "no fall distance builds up");
        assertTrue(player.hasData(StaffFlightStrideState.ACTIVE), "flying under the staff marks the flight stride");
        assertFalse(rightClickCancelled(player), "interaction stays allowed by default");

        click(host, "phase_interaction", true);
        assertFalse(ClientStateReceiver.staffPhaseInteraction());
        assertTrue(rightClickCancelled(player), "the lock cancels interactions");

        // Switching phase off gives back the survival abilities and collision.
        click(host, "phase", true);
        tick(host, 2);
        assertFalse(player.getAbilities().mayfly || player.getAbilities().flying);
        assertFalse(StaffPhaseManager.noPhysics(player));
        assertFalse(player.hasData(StaffFlightStrideState.ACTIVE));
        assertFalse(rightClickCancelled(player));
        Minecraft.getInstance().setScreen(null);
    }
}
