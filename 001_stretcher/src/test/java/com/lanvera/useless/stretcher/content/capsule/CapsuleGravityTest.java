/*
 * Tests a capsule room generated from an AE2 meteorite. Its sand and gravel must be recorded in a
 * per-chunk gravity index, held in place, and reloaded with the chunk after a server restart.
 * placeMeteorite runs one meteorite piece directly inside a CapsuleGenerationContext, which lets
 * the second test check the capture rules without a full room. The first test reuses the player
 * and tick helpers of CapsuleGravityPauseTest and restarts the shared Host partway through.
 */
package com.lanvera.useless.stretcher.content.capsule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.worldgen.meteorite.MeteoriteStructurePiece;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A generated meteorite room's sand and gravel are indexed, kept from falling, and the index survives a restart. */
class CapsuleGravityTest {
    static final ResourceKey<net.minecraft.world.level.Level> MIRROR = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.parse("useless_stretcher:capsule_mirror/minecraft/overworld"));

    static void tick(Host host, int ticks) {
        // Ticks only; unlike the pause test's helper, it does not drain queued tasks.
        for (int i = 0; i < ticks; i++) host.server.tickServer(() -> true);
    }

    /** Runs one meteorite piece callback the way the room's placing step does. */
    static void placeMeteorite(Host host, BlockPos center, String structure) {
        ServerLevel capsule = host.server.getLevel(MIRROR), source = host.server.overworld();
        ChunkPos chunk = new ChunkPos(center);
        // Loads the capsule chunk before the piece writes into it.
        capsule.getChunk(chunk.x, chunk.z);
        // The box covers the whole chunk column, from the minimum build height to one below the
        // maximum.
        BoundingBox area = new BoundingBox(chunk.getMinBlockX(), capsule.getMinBuildHeight(), chunk.getMinBlockZ(),
                chunk.getMaxBlockX(), capsule.getMaxBuildHeight() - 1, chunk.getMaxBlockZ());
        CapsuleInstances.Instance room = new CapsuleInstances.Instance(UUID.randomUUID(), structure, "minecraft:overworld", 0, 9001, false);
        // try-with-resources closes the context even when postProcess throws, which the
        // blocked-chunk test relies on.
        try (CapsuleGenerationContext ignored = new CapsuleGenerationContext(capsule, source, room, false, chunk)) {
            new MeteoriteStructurePiece(center, 3).postProcess(capsule, capsule.structureManager(),
                    source.getChunkSource().getGenerator(), RandomSource.create(1), area, chunk, center);
        }
    }

    @Test
    void meteoriteRoomFalloutStaysInPlaceAcrossARestart() {
        Host host = Host.shared();
        ServerPlayer player = CapsuleGravityPauseTest.player(host, "Fallout");
        String key = CapsuleInstances.key(player.getUUID(), "ae2:meteorite", MIRROR.location().toString(), 0);
        NativeCapsules.request(player, "ae2:meteorite", MIRROR.location().toString(), 1, 0);
        CapsuleInstances.Instance room = null;
        // Polls for up to 4000 ticks until the room is ready.
        for (int i = 0; i < 4000 && (room == null || !room.ready); i++) {
            CapsuleGravityPauseTest.tick(host, 1);
            room = CapsuleInstances.get(host.server).rooms.get(key);
        }
        assertTrue(room != null && room.ready && room.error.isEmpty(), "the meteorite room is generated");
        ServerLevel capsule = host.server.getLevel(MIRROR);
        // The fallout cover: sand and gravel lying on the stone ball, each one indexed in its chunk.
        List<BlockPos> fallout = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(room.minX, room.minY, room.minZ, room.maxX, room.maxY, room.maxZ)) {
            BlockState state = capsule.getBlockState(pos);
            // Counts only sand or gravel resting directly on stone, which this test takes to be
            // the meteorite's fallout cover.
            if ((state.is(Blocks.SAND) || state.is(Blocks.GRAVEL)) && capsule.getBlockState(pos.below()).is(Blocks.STONE)) fallout.add(pos.immutable());
        }
        assertTrue(fallout.size() > 4, "fallout " + fallout);
        BlockPos sand = fallout.stream().filter(p -> capsule.getBlockState(p).is(Blocks.SAND)).findFirst().orElseThrow();
        BlockPos gravel = fallout.stream().filter(p -> capsule.getBlockState(p).is(Blocks.GRAVEL)).findFirst().orElseThrow();
        // Loose sand placed by a player is not indexed and falls when its support goes; the fallout stays.
        BlockPos loose = sand.offset(0, 8, 0);
        // The loose sand first gets a stone block under it, so it has support when placed.
        capsule.setBlock(loose.below(), Blocks.STONE.defaultBlockState(), 3);
        capsule.setBlock(loose, Blocks.SAND.defaultBlockState(), 3);
        // Removes the support under the indexed sand, the indexed gravel and the loose sand. Four
        // ticks then show which blocks fall.
        capsule.setBlock(sand.below(), Blocks.AIR.defaultBlockState(), 3);
        capsule.setBlock(gravel.below(), Blocks.AIR.defaultBlockState(), 3);
        capsule.setBlock(loose.below(), Blocks.AIR.defaultBlockState(), 3);
        tick(host, 4);
        assertSame(Blocks.AIR, capsule.getBlockState(loose).getBlock(), "unindexed sand falls");
        assertSame(Blocks.SAND, capsule.getBlockState(sand).getBlock());
        assertSame(Blocks.GRAVEL, capsule.getBlockState(gravel).getBlock());

        // A full stop and start of the shared server, so the attachment must come back from saved
        // chunk data.
        host.stopServer();
        host.startServer();
        ServerLevel reloaded = host.server.getLevel(MIRROR);
        // Shifting by 4 gives the chunk coordinates of the indexed sand.
        CapsuleChunkGravityData data = reloaded.getChunk(sand.getX() >> 4, sand.getZ() >> 4)
                .getExistingDataOrNull(CapsuleChunkGravityAttachments.TYPE);
        // The reloaded index must not be blocked and must hold at least one cell.
        assertTrue(data != null && !data.isBlocked() && data.cellCount() > 0, "the index comes back with its chunk");
        // Disturbing the blocks after the restart asks them to fall again; the loaded index holds them.
        reloaded.setBlock(sand.above(), Blocks.STONE.defaultBlockState(), 3);
        reloaded.setBlock(gravel.above(), Blocks.STONE.defaultBlockState(), 3);
        tick(host, 4);
        assertSame(Blocks.SAND, reloaded.getBlockState(sand).getBlock());
        assertSame(Blocks.GRAVEL, reloaded.getBlockState(gravel).getBlock());
        // Overwriting a tracked position drops its entry, so sand placed there later falls.
        reloaded.setBlock(sand, Blocks.AIR.defaultBlockState(), 3);
        reloaded.setBlock(sand, Blocks.SAND.defaultBlockState(), 3);
        tick(host, 4);
        // The new sand is not indexed, and its support was removed earlier, so it falls.
        assertSame(Blocks.AIR, reloaded.getBlockState(sand).getBlock());
    }

    @Test
    void onlyMeteoriteRoomsCaptureAndABlockedChunkRefusesPlacement() {
        Host host = Host.shared();
        BlockPos center = new BlockPos(20040, 100, 40);
        // A desert pyramid room must add no gravity attachment, even though a meteorite piece was
        // placed.
        placeMeteorite(host, center, "minecraft:desert_pyramid");
        ServerLevel capsule = host.server.getLevel(MIRROR);
        assertNull(capsule.getChunk(center.getX() >> 4, center.getZ() >> 4).getExistingDataOrNull(CapsuleChunkGravityAttachments.TYPE));
        // A chunk whose saved index cannot be read blocks the meteorite before its callback runs.
        BlockPos other = new BlockPos(20072, 100, 40);
        var chunk = capsule.getChunk(other.getX() >> 4, other.getZ() >> 4);
        CompoundTag broken = new CompoundTag();
        // The version field is set to -7, and load must reject this index as unreadable.
        broken.putInt("version", -7);
        chunk.setData(CapsuleChunkGravityAttachments.TYPE, CapsuleChunkGravityData.load(broken, chunk.getMinSection(),
                chunk.getMinSection() + chunk.getSectionsCount()));
        CapsuleGravitySupport.IndexBlocked blocked = assertThrows(CapsuleGravitySupport.IndexBlocked.class,
                () -> placeMeteorite(host, other, "ae2:meteorite"));
        // The exception must report that it was raised before the piece's callback ran.
        assertTrue(blocked.beforeCallback);
        // No block was written at the centre, because placement stopped before the callback.
        assertSame(Blocks.AIR, capsule.getBlockState(other).getBlock());
        // The exception carries the attachment's saved tag, whose status must be "blocked".
        assertEquals("blocked", blocked.attachment.getString("status"));
    }
}
