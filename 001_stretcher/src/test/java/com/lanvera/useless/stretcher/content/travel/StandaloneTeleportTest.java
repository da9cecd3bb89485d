package com.lanvera.useless.stretcher.content.travel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.FlatGenerator;
import standin.Host;

/** The standalone teleport blinks the player along the look direction, once per five ticks (key STANDALONE_TELEPORT → payload → activate), and not into walls. */
class StandaloneTeleportTest {
    /** The key as the player presses it: the client tick sends the payload, the server runs it on its next tick. */
    static void blink(Host host) {
        host.client.press("standalone_teleport");
        for (int i = 0; i < 2; i++) {
            host.server.tickServer(() -> true);
            host.server.runAllTasks();
            host.client.tick();
        }
        host.server.runAllTasks();
    }

    @Test
    void blinkMovesThePlayerToTheFarthestFreeSpot() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        int y = FlatGenerator.SURFACE + 1;
        for (int i = 0; i < 5; i++) host.server.tickServer(() -> true);
        // Facing +x (yaw -90): the farthest spot within 16 blocks whose standing box is free; a block there moves it one closer.
        // Keys are only read in the world with no screen open.
        Minecraft.getInstance().setScreen(null);
        player.teleportTo(host.server.overworld(), 20000.5, y, 0.5, -90.0F, 0.0F);
        for (int dy = 0; dy < 2; dy++) player.serverLevel().setBlock(new BlockPos(20016, y + dy, 0), Blocks.STONE.defaultBlockState(), 3);
        blink(host);
        assertEquals(20015.5, player.getX(), 1e-6);
        assertEquals(y, player.getY(), 1e-6);
        // A second press within five ticks does nothing.
        blink(host);
        assertEquals(20015.5, player.getX(), 1e-6);
        // Looking straight down finds no free spot: the player stays.
        for (int i = 0; i < 5; i++) host.server.tickServer(() -> true);
        player.connection.teleport(20015.5, y, 0.5, -90.0F, 90.0F);
        blink(host);
        assertEquals(y, player.getY(), 1e-6);
    }
}
