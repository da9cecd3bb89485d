/*
 * Drives a real meteorite capsule room through generation until it is placing. It then damages the
 * gravity index of every chunk in the room and checks that the room is paused. Helpers add a named
 * player at x 20000, tick the server while draining queued tasks, and run a command at a chosen
 * permission level while collecting its replies. The later checks need this order: request the
 * room, wait for placing with known bounds, damage the chunks, wait for the error, then test
 * refused actions and the capsulegravity commands. CapsuleGravityTest reuses the player and tick
 * helpers.
 */
package com.lanvera.useless.stretcher.content.capsule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A failed gravity preflight pauses the room, capsule actions are refused, and the admin commands answer. */
class CapsuleGravityPauseTest {
    static final String METEORITE = "ae2:meteorite", MIRROR = "useless_stretcher:capsule_mirror/minecraft/overworld";

    /**
     * Runs the command text as an admin source at the overworld origin and returns each message
     * sent back, in order.
     */
    static List<String> command(MinecraftServer server, int permission, String text) {
        List<String> out = new ArrayList<>();
        // Accepts both success and failure messages, so refusals appear in the returned list; it
        // does not inform other admins.
        CommandSource sink = new CommandSource() {
            @Override public void sendSystemMessage(Component message) { out.add(message.getString()); }
            @Override public boolean acceptsSuccess() { return true; }
            @Override public boolean acceptsFailure() { return true; }
            @Override public boolean shouldInformAdmins() { return false; }
        };
        // performPrefixedCommand also accepts the leading slash in the command text.
        server.getCommands().performPrefixedCommand(new CommandSourceStack(sink, Vec3.ZERO, Vec2.ZERO, server.overworld(), permission,
                "Admin", Component.literal("Admin"), server, null), text);
        return out;
    }

    /** A player of the test's own near x=20000, so its room keys are not shared with other tests. */
    static ServerPlayer player(Host host, String name) {
        // Each player gets a random UUID, so the room keys built from it are unique to each call.
        ServerPlayer player = new ServerPlayer(host.server, host.server.overworld(), new GameProfile(UUID.randomUUID(), name),
                ClientInformation.createDefault());
        // The listener object is not kept; it is created only for what its constructor does to the
        // player.
        new ServerGamePacketListenerImpl(host.server, player);
        player.setPos(20000.5, 64, 0.5);
        host.server.getPlayerList().addPlayer(player);
        host.server.overworld().addNewPlayer(player);
        return player;
    }

    static void tick(Host host, int n) {
        for (int i = 0; i < n; i++) {
            host.server.tickServer(() -> true);
            // Running queued tasks after each tick lets work handed to the server thread finish in
            // the same step.
            host.server.runAllTasks();
        }
    }

    @Test
    void failedPreflightPausesTheRoomAndTheCommandsAnswer() {
        Host host = Host.shared();
        MinecraftServer server = host.server;
        ServerPlayer player = player(host, "Gravity");
        // The key is built from the same UUID, structure, dimension and final 0 as the request, so
        // it finds this request's room.
        String key = CapsuleInstances.key(player.getUUID(), METEORITE, MIRROR, 0);
        NativeCapsules.request(player, METEORITE, MIRROR, 1, 0);
        CapsuleInstances.Instance room = null;
        // Polls for up to 2000 ticks until the room is placing and its bounds are known. The chunk
        // loop below reads those bounds, so they must be set first.
        for (int i = 0; i < 2000 && (room == null || !room.phase.equals("placing") || !room.boundsKnown); i++) {
            tick(host, 1);
            room = CapsuleInstances.get(server).rooms.get(key);
        }
        assertNotNull(room);
        assertEquals("placing", room.phase);
        // Every chunk of the room gets an index that cannot be read: the next chunk's preflight fails.
        var level = server.getLevel(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                net.minecraft.resources.ResourceLocation.parse(MIRROR)));
        CompoundTag broken = new CompoundTag();
        // A tag holding only this one string, which load must reject as an unreadable index.
        broken.putString("written_by", "revision_a");
        // Shifting by 4 turns block coordinates into chunk coordinates, for example x 20000 into
        // chunk 1250. The inclusive bounds cover every chunk the room touches.
        for (int x = room.minX >> 4; x <= room.maxX >> 4; x++) for (int z = room.minZ >> 4; z <= room.maxZ >> 4; z++) {
            LevelChunk chunk = level.getChunk(x, z);
            // The tag is loaded with the chunk's section range, from its minimum section up to
            // minimum plus section count.
            chunk.setData(CapsuleChunkGravityAttachments.TYPE, CapsuleChunkGravityData.load(broken, chunk.getMinSection(),
                    chunk.getMinSection() + chunk.getSectionsCount()));
        }
        // Waits up to 200 ticks for the error to be set.
        for (int i = 0; i < 200 && room.error.isEmpty(); i++) tick(host, 1);
        assertEquals("gravity_index_preflight_blocked", room.error);
        assertTrue(CapsuleGravityRecovery.paused(server, key));
        // Capsule actions on the paused room are refused: placing does not restart it, entering does not move the player.
        NativeCapsules.request(player, METEORITE, MIRROR, 1, 0);
        NativeCapsules.request(player, METEORITE, MIRROR, 2, 0);
        tick(host, 40);
        // Neither flag is set, so the request neither restarted generation nor finished it.
        assertFalse(room.generating || room.ready);
        assertEquals("minecraft:overworld", player.level().dimension().location().toString());

        List<String> inspect = command(server, 4, "/capsulegravity inspect \"" + key + "\"");
        String summary = String.join("\n", inspect);
        assertTrue(summary.contains("room_error=gravity_index_preflight_blocked"), summary);
        assertTrue(summary.contains("status=paused"), summary);
        // The pause id as saved, needed to build a resume command that passes the id check.
        String pause = CapsuleGravityPauseData.get(server).find(key).getString("pause");
        assertEquals(List.of("Capsule preflight recovery refused: pause_id_changed"),
                command(server, 4, "/capsulegravity resume-preflight \"" + key + "\" " + UUID.randomUUID()));
        assertEquals(List.of("Capsule preflight recovery refused: invalid_pause_id"),
                command(server, 4, "/capsulegravity resume-preflight \"" + key + "\" " + pause.toUpperCase()));
        // The failure was a damaged index, not an unloaded chunk: the code does not repair it.
        assertEquals(List.of("Capsule preflight recovery refused: damaged_payload_repair_not_supported"),
                command(server, 4, "/capsulegravity resume-preflight \"" + key + "\" " + pause));
        // Below permission 4 the command does not run.
        assertTrue(command(server, 2, "/capsulegravity inspect \"" + key + "\"").stream().noneMatch(s -> s.contains("key=")));
        // The player is removed and discarded so it does not stay on the shared server.
        server.getPlayerList().remove(player);
        player.discard();
    }
}
