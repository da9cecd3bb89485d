/*
 * Drives the dimension capsule end to end on one shared host, so the ordered tests build on each
 * other's rooms. The pyramid's room 0 is made in order 3 and reused by orders 4, 5, 7 and 8, and
 * the meteorite's room 0 from order 6 comes before its room 1 in order 9. Requests go out through
 * CapsuleNetwork or CapsuleVariantNetwork. Replies are read back as to-client lines from the
 * host's loopback log. Rooms are read directly from CapsuleInstances, keyed by player UUID,
 * structure id, MIRROR and instance number.
 */
package com.lanvera.useless.stretcher.content.capsule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.stretcher.client.DimensionCapsuleScreen;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.network.CapsuleNetwork;
import com.lanvera.useless.stretcher.network.CapsuleVariantNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.structures.DesertPyramidPiece;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.FlatGenerator;
import standin.Host;

/** The dimension capsule, driven through its item, its payloads and the server's ticks. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DimensionCapsuleTest {
    /**
     * Every capsule request in this class targets MIRROR, the capsule copy of the overworld.
     */
    static final String PYRAMID = "minecraft:desert_pyramid", METEORITE = "ae2:meteorite";
    static final String MIRROR = DimensionCapsuleCatalog.CAPSULE_OVERWORLD;
    /**
     * One host for the whole class: a test run alone lacks the rooms that lower orders created.
     */
    static final Host host = Host.shared();

    static ServerPlayer player() {
        return host.player;
    }

    /**
     * The always-true supplier tells each server tick it still has time to finish its work.
     */
    static void tick(int n) {
        for (int i = 0; i < n; i++) host.server.tickServer(() -> true);
    }

    /** Sends a request as the screen does, past the 4-tick limit, and returns the state lines that came back. */
    static List<String> request(String id, int action, int side, int instance) {
        // Taking the log after the wait drops older lines, so only this request's replies are
        // returned. In these tests action 0 reports the phase, 1 starts generation, 2 enters the
        // room and 3 adds an instance.
        tick(5);
        host.loopback.takeLog();
        CapsuleNetwork.request(id, MIRROR, action, side, false, instance);
        // Returns an empty list when the server refuses the request and sends nothing back.
        return states("native_capsule_state");
    }

    static List<String> states(String type) {
        // Keeps only lines for payloads sent to the client whose id is the mod namespace followed
        // by the given type.
        return host.loopback.takeLog().stream().filter(l -> l.contains("to client useless_stretcher:" + type)).toList();
    }

    static CapsuleInstances.Instance room(String id, int instance) {
        // Yields null until the server has recorded a room under this key.
        return CapsuleInstances.get(host.server).rooms.get(CapsuleInstances.key(player().getUUID(), id, MIRROR, instance));
    }

    static CapsuleInstances.Instance untilDone(String id, int instance) {
        // Polls one tick at a time for up to 5000 ticks. A room counts as done once it is ready or
        // its error text is non-empty, so a failed room also returns here and the caller's
        // assertion reports the error.
        for (int i = 0; i < 5000; i++) {
            CapsuleInstances.Instance room = room(id, instance);
            if (room != null && (room.ready || !room.error.isEmpty())) return room;
            tick(1);
        }
        throw new AssertionError("room " + id + "#" + instance + " never finished");
    }

    static ServerLevel mirror() {
        // Null when no level is registered under the MIRROR id; order 1 asserts that it exists.
        return host.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(MIRROR)));
    }

    static void holdCapsuleAt10000() {
        ServerPlayer player = player();
        // A player left in the mirror by an earlier test is first moved back across dimensions.
        // The second teleport then puts them one block above the flat surface at x 10000.5. A
        // fresh capsule goes into the hand each time, because order 4 uses the held one and order
        // 10 empties the hand.
        if (player.level() != host.server.overworld()) player.teleportTo(host.server.overworld(), 10000.5, 64, 0.5, 0, 0);
        player.teleportTo(10000.5, FlatGenerator.SURFACE + 1, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DIMENSION_CAPSULE.get()));
    }

    @Test
    @Order(1)
    void mirrorLevelIsCreatedWithTheLevels() {
        ServerLevel mirror = mirror();
        assertNotNull(mirror, "capsule mirror of the overworld");
        // The mirror has its own void generator but shares the overworld's biome source; the
        // far-off point checks that no terrain is generated.
        assertInstanceOf(CapsuleVoidChunkGenerator.class, mirror.getChunkSource().getGenerator());
        assertEquals(host.server.overworld().getChunkSource().getGenerator().getBiomeSource(),
                mirror.getChunkSource().getGenerator().getBiomeSource());
        assertTrue(mirror.getBlockState(new BlockPos(3_000_000, 64, 3_000_000)).isAir(), "void terrain");
    }

    @Test
    @Order(2)
    void useOpensTheCatalogAndTooltip() {
        holdCapsuleAt10000();
        ItemStack stack = player().getItemInHand(InteractionHand.MAIN_HAND);
        // Using the item opens the screen on the client, and running the client's queued tasks
        // lets it appear before the checks.
        stack.use(player().level(), player(), InteractionHand.MAIN_HAND);
        Minecraft.getInstance().runAllTasks();
        assertInstanceOf(DimensionCapsuleScreen.class, Minecraft.getInstance().screen);
        String screen = String.join("\n", host.client.describeScreen());
        assertTrue(screen.contains("meteorite") && screen.contains("minecraft"), screen);
        // Rotate then drag by nothing: the side the drag derives from the angle stays the pressed one.
        DimensionCapsuleScreen capsuleScreen = (DimensionCapsuleScreen) Minecraft.getInstance().screen;
        assertTrue(host.client.click("gui.useless_stretcher.dimension_capsule.rotate"));
        try {
            // The private rotating and side fields and the dragContent method are reached by
            // reflection. A zero-length drag in rotate mode must leave side at 1, the value the
            // rotate click set.
            var rotating = DimensionCapsuleScreen.class.getDeclaredField("rotating");
            var side = DimensionCapsuleScreen.class.getDeclaredField("side");
            var drag = DimensionCapsuleScreen.class.getDeclaredMethod("dragContent", double.class, double.class, int.class, double.class, double.class);
            rotating.setAccessible(true);
            side.setAccessible(true);
            drag.setAccessible(true);
            rotating.setBoolean(capsuleScreen, true);
            drag.invoke(capsuleScreen, 0.0, 0.0, 0, 0.0, 0.0);
            assertEquals(1, side.getInt(capsuleScreen));
            // Rotate mode is switched off again so the screen is not left dragging in rotate mode.
            rotating.setBoolean(capsuleScreen, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Wire form is namespace|path|x,y,z|dimension, and the list is compared in order, ae2
        // before minecraft.
        assertEquals(List.of(
                        "ae2|meteorite|0,0,0|" + MIRROR, "minecraft|desert_pyramid|0,0,0|" + MIRROR),
                DimensionCapsuleCatalog.scan(player()).stream().map(DimensionCapsuleCatalog.Entry::wire).toList());

        List<Component> tooltip = new ArrayList<>();
        // The tooltip lines are compared by their getString text, which here equals the
        // translation keys.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("tooltip.useless_stretcher.dimension_capsule.flavor", "tooltip.useless_stretcher.dimension_capsule.use"),
                tooltip.stream().map(Component::getString).toList());
    }

    @Test
    @Order(3)
    void generateARoomToReadyWithItsMapAndToast() {
        holdCapsuleAt10000();
        // Before generation the room reports phase=empty; action 1 then answers with
        // phase=planning.
        assertTrue(request(PYRAMID, 0, 0, 0).getFirst().contains("phase=empty"));
        assertTrue(request(PYRAMID, 1, 0, 0).getFirst().contains("phase=planning"));
        CapsuleInstances.Instance room = untilDone(PYRAMID, 0);
        assertTrue(room.ready, room.error);
        assertEquals(4, room.bedrockVersion);
        List<String> done = states("native_capsule_state");
        // The state lines pushed to the client during generation end with the ready state at 100
        // percent.
        assertTrue(done.getLast().contains("phase=ready, progress=100") && done.getLast().contains("sx=21"), done.toString());
        String screen = String.join("\n", host.client.describeScreen());
        // The screen shows its selection's phase (the meteorite: no room yet) by its own label, not the failed one.
        assertTrue(screen.contains("\"Empty\"") && !screen.contains("Failed"), screen);
        // More than 100 map pixels that are neither 0 nor the fixed 0xFF171B20 value must have
        // been drawn.
        assertTrue(Arrays.stream(room.pixels).filter(p -> p != 0xFF171B20 && p != 0).count() > 100, "map shows the pyramid");
        // The pyramid stands in the mirror level, on a bedrock floor.
        ServerLevel mirror = mirror();
        // betweenClosedStream covers the room's bounds inclusively on every axis.
        long sandstone = BlockPos.betweenClosedStream(new BlockPos(room.minX, room.minY, room.minZ), new BlockPos(room.maxX, room.maxY, room.maxZ))
                .filter(p -> mirror.getBlockState(p).is(Blocks.SANDSTONE)).count();
        assertTrue(sandstone > 1000, "sandstone " + sandstone);
        // The block just under the room's min corner must be bedrock.
        assertTrue(mirror.getBlockState(new BlockPos(room.minX, room.minY - 1, room.minZ)).is(Blocks.BEDROCK));
        assertTrue(host.client.takeToasts().stream().anyMatch(t -> t.contains("CapsuleReadyToast") && t.contains("desert pyramid")));
    }

    @Test
    @Order(4)
    void enterAndLeaveWithTheCapsule() {
        holdCapsuleAt10000();
        // Action 2 with side 1 enters the room, and three ticks let the move take effect. The
        // player lands three blocks past maxX, at the block centre (+0.5), on obsidian, with a
        // return point stored.
        request(PYRAMID, 2, 1, 0);
        tick(3);
        ServerPlayer player = player();
        CapsuleInstances.Instance room = room(PYRAMID, 0);
        assertEquals(mirror(), player.level());
        assertEquals(room.maxX + 3 + 0.5, player.getX(), 0.01);
        assertTrue(player.level().getBlockState(player.blockPosition().below()).is(Blocks.OBSIDIAN));
        assertTrue(DimensionCapsuleService.hasReturnPoint(player));

        // Using the capsule inside the mirror returns the player to the saved point at x 10000.5
        // and clears the point.
        player.getItemInHand(InteractionHand.MAIN_HAND).use(player.level(), player, InteractionHand.MAIN_HAND);
        assertEquals(host.server.overworld(), player.level());
        assertEquals(10000.5, player.getX(), 0.01);
        assertFalse(DimensionCapsuleService.hasReturnPoint(player));
    }

    @Test
    @Order(5)
    void adjacentInstanceBesideTheFirst() {
        holdCapsuleAt10000();
        // Action 3 opens a second instance of the same structure, so the reply reports instance 1
        // of 2.
        List<String> reply = request(PYRAMID, 3, 0, 0);
        assertTrue(reply.getFirst().contains("instanceId=1, instanceCount=2"), reply.toString());
        CapsuleInstances.Instance first = room(PYRAMID, 0), second = untilDone(PYRAMID, 1);
        assertTrue(second.ready, second.error);
        // The new room must touch the first one without their bounds overlapping.
        assertTrue(CapsuleInstances.adjacent(first, second) && !CapsuleInstances.boundsOverlap(first, second));
    }

    @Test
    @Order(6)
    void toastAtLoginForARoomFinishedWhileAway() {
        holdCapsuleAt10000();
        // Generation starts while the player is online, and the room then finishes while they are
        // logged out. It stays not notified until the next login, which sends the toast; the
        // client tasks deliver it.
        request(METEORITE, 1, 0, 0);
        host.logout();
        CapsuleInstances.Instance room = untilDone(METEORITE, 0);
        assertTrue(room.ready && !room.completionNotified);
        host.login();
        Minecraft.getInstance().runAllTasks();
        assertTrue(room.completionNotified);
        assertTrue(host.client.takeToasts().stream().anyMatch(t -> t.contains("meteorite")));
    }

    @Test
    @Order(7)
    void groundAnchorSourceHeightAndPyramidCheckpoint() {
        // The plan is saved structure-start NBT. Tag type 10 is compound, so this reads the first
        // child piece.
        CapsuleInstances.Instance room = room(PYRAMID, 0);
        CompoundTag piece = room.plan.getList("Children", 10).getCompound(0);
        assertTrue(piece.getBoolean("useless_stretcher_ground_anchor"));
        // Anchored to the lowest desert surface under the box (66 + 1 on these dunes), sunk 0 to 2.
        assertEquals(67, piece.getInt("HPos"));
        int[] box = piece.getIntArray("BB");
        // The box's bottom is stored in mirror coordinates; adding sourceOffsetY gives the source
        // height, which must lie 0 to 2 below the anchor at 67.
        assertTrue(box[1] + room.sourceOffsetY >= 65 && box[1] + room.sourceOffsetY <= 67, Arrays.toString(box));
        // The suspicious-sand spots are saved with the piece and come back when the plan is read again.
        assertEquals(4, piece.getList("useless_stretcher_archaeology", 10).size());
        ServerLevel mirror = mirror();
        // Reloading the plan with the room's source seed must restore the suspicious-sand
        // positions, and each one must hold suspicious sand in the mirror.
        StructureStart loaded = StructureStart.loadStaticStart(StructurePieceSerializationContext.fromLevel(host.server.overworld()),
                room.plan.copy(), room.sourceSeed);
        List<BlockPos> spots = ((DesertPyramidPiece) loaded.getPieces().getFirst()).getPotentialSuspiciousSandWorldPositions();
        assertEquals(4, spots.size());
        for (BlockPos spot : spots) assertTrue(mirror.getBlockState(spot).is(Blocks.SUSPICIOUS_SAND), spot.toString());
        // Inside a source-terrain generation context the mirror reports the source's heights.
        int x = room.minX, z = room.minZ;
        // Only while the try-with-resources context is open does the mirror answer heights from
        // the overworld. The source surface at the offset column, plus one, minus sourceOffsetY,
        // gives the mirror height.
        try (CapsuleGenerationContext ignored = new CapsuleGenerationContext(mirror, host.server.overworld(), room, true)) {
            assertEquals(FlatGenerator.surface(x + room.sourceOffsetX, z + room.sourceOffsetZ) + 1 - room.sourceOffsetY,
                    mirror.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z));
        }
        // Once the context is closed, this column 200 blocks away answers with the void's min
        // build height.
        assertEquals(mirror.getMinBuildHeight(), mirror.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x + 200, z));
    }

    static List<String> variant(int action, String token) {
        tick(5);
        host.loopback.takeLog();
        // The same 5-tick wait and log clearing as request. Every to-client line is kept, so both
        // state and variant payloads are returned.
        CapsuleVariantNetwork.request(PYRAMID, MIRROR, action, token, false, 0, 0);
        return host.loopback.takeLog().stream().filter(l -> l.startsWith("to client")).toList();
    }

    static void pause(int ticks) {
        // Unlike tick, sleeps 1 ms after each single tick, so work measured in wall-clock time
        // also moves between ticks.
        for (int i = 0; i < ticks; i++) {
            tick(1);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    @Order(8)
    void variantSearchAnswersOverItsPayloads() {
        holdCapsuleAt10000();
        // Continue, then the screen's 20-tick poll until the resource signature is ready.
        List<String> reply = variant(CapsuleVariantNetwork.CONTINUE, "");
        // Polls every 20 ticks, up to 500 times, while the last reply still says busy. A second
        // CONTINUE then starts the candidate search.
        for (int i = 0; reply.getLast().contains("phase=busy") && i < 500; i++) {
            pause(20);
            reply = variant(CapsuleVariantNetwork.QUERY, "");
        }
        assertTrue(variant(CapsuleVariantNetwork.CONTINUE, "").getLast().contains("phase=searching"));
        CapsuleVariantsData.Search search = CapsuleVariantsData.get(host.server).searches
                .get(CapsuleVariantsData.key(player().getUUID(), PYRAMID, MIRROR));
        // Waits up to 20000 ticks for the search to go inactive; at the end it must be finished
        // with its cursor at 256.
        for (int i = 0; search.active && i < 20000; i++) pause(1);
        assertEquals("finished", search.phase);
        assertEquals(256, search.cursor);
        // Any candidate key serves as a token; it must pass the token check and appear in a QUERY
        // reply.
        String token = search.candidates.keySet().iterator().next();
        assertTrue(CapsuleVariantNetwork.validToken(token));
        assertTrue(variant(CapsuleVariantNetwork.QUERY, token).getLast().contains("entries=[Entry[candidateId=" + token));

        reply = variant(CapsuleVariantNetwork.GENERATE, token);
        // Instances 0 and 1 already exist from orders 3 and 5, so the generated room is instance
        // 2. Its state line comes first, and the variant reply with generatedInstanceId comes
        // last.
        assertTrue(reply.getFirst().contains("native_capsule_state") && reply.getFirst().contains("instanceId=2"), reply.toString());
        assertTrue(reply.getLast().contains("generatedInstanceId=2"), reply.getLast());
        CapsuleInstances.Instance room = untilDone(PYRAMID, 2);
        assertTrue(room.ready, room.error);
        // The room records the candidate token and the search's signature.
        assertEquals(token, room.variantFingerprint);
        assertEquals(search.signature, room.variantSignature);
    }

    @Test
    @Order(9)
    void serverStopReleasesTicketsAndStartResumesTheRoom() {
        holdCapsuleAt10000();
        // Meteorite instance 1 is requested, because instance 0 exists from order 6. The wait
        // stops once that room reaches the placing phase, and three more ticks let the mirror hold
        // chunk tickets.
        request(METEORITE, 3, 0, 0);
        for (int i = 0; i < 2000 && !room(METEORITE, 1).phase.equals("placing"); i++) tick(1);
        tick(3);
        ServerLevel mirror = mirror();
        assertTrue(mirror.getChunkSource().getTicketCount() > 0);
        // The capsule's own stop and start listeners (a full restart would also restart the other mods' state).
        NativeCapsules.stopped(new ServerStoppedEvent(host.server));
        assertEquals(0, mirror.getChunkSource().getTicketCount());
        // With the listener stopped, 20 ticks leave the room generating and still in placing,
        // never ready.
        tick(20);
        CapsuleInstances.Instance room = room(METEORITE, 1);
        assertTrue(room.generating && !room.ready && room.phase.equals("placing"), room.phase);
        // The start listener picks the paused room up again, and it finishes.
        NativeCapsules.started(new ServerStartedEvent(host.server));
        room = untilDone(METEORITE, 1);
        assertTrue(room.ready, room.error);
    }

    @Test
    @Order(10)
    void requestsTheCodeRefuses() {
        holdCapsuleAt10000();
        // A malformed id and action 7 both get no reply at all.
        assertEquals(List.of(), request("Not An Id", 0, 0, 0), "malformed id");
        assertEquals(List.of(), request(PYRAMID, 7, 0, 0), "action out of range");
        // Two requests in one tick: the second comes too soon after the first.
        tick(5);
        host.loopback.takeLog();
        // Both requests are sent without a tick between them. Only the first, for instance 0, is
        // answered; the second is inside the 4-tick limit.
        CapsuleNetwork.request(PYRAMID, MIRROR, 0, 0, false, 0);
        CapsuleNetwork.request(PYRAMID, MIRROR, 0, 0, false, 1);
        List<String> answered = states("native_capsule_state");
        assertEquals(1, answered.size());
        assertTrue(answered.getFirst().contains("instanceId=0"));
        // A variant generate needs a well-formed candidate token.
        assertTrue(variant(CapsuleVariantNetwork.GENERATE, "NOT-A-TOKEN").isEmpty());
        // Without a capsule in the hand nothing is read.
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(List.of(), request(PYRAMID, 0, 0, 0));
    }
}
