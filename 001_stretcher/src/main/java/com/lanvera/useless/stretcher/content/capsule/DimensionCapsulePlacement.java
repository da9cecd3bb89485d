/*
 * Spreads the placement of a structure template over many server ticks so a large build never runs
 * in one tick. Callers queue a keyed job with enqueue. After each tick the head of the shared
 * static queue advances by one step and goes back to the tail, unless it finished or threw, so up
 * to four jobs take turns. A job runs its phases in order: it discards entities left by an
 * interrupted earlier run (when recovering), places blocks in batches, runs a neighbour-shape
 * pass, then places entities one at a time. It tickets each chunk and waits for it to load before
 * use, then releases the tickets when done.
 */
package com.lanvera.useless.stretcher.content.capsule;

import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class DimensionCapsulePlacement {
    /**
     * Most template block entries placed in one batch, and most positions revisited per step in
     * the shape pass.
     */
    private static final int BLOCK_BUDGET = 256;
    /**
     * Most distinct chunks one block batch may span, which caps how many tickets a batch holds at
     * once.
     */
    private static final int MAX_BATCH_CHUNKS = 32;
    /**
     * Cap on queued jobs; enqueue refuses a fifth.
     */
    private static final int MAX_JOBS = 4;
    /**
     * Nanoseconds the shape pass may spend in one step, i.e. 2 ms.
     */
    private static final long TIME_BUDGET = 2_000_000L;
    /**
     * Step count after which step throws, which fails the job through tick's catch; with several
     * jobs queued a job gets fewer steps than ticks.
     */
    private static final int MAX_JOB_TICKS = 1_000_000;
    /**
     * Ticket argument is the chunk itself, ordered by its packed long, so release can remove
     * exactly the ticket ready added.
     */
    private static final TicketType<ChunkPos> TICKET = TicketType.create("useless_stretcher_capsule", Comparator.comparingLong(ChunkPos::toLong));
    private static final ArrayDeque<Job> JOBS = new ArrayDeque<>();

    private DimensionCapsulePlacement() {
    }

    /**
     * Keys are compared exactly, so two jobs with the same key can never be queued together.
     */
    public static boolean busy(String key) {
        return JOBS.stream().anyMatch(job -> job.key.equals(key));
    }

    /**
     * Matches keys of the form "<uuid>|...", the form the service builds its room keys in.
     */
    public static boolean busyForPlayer(java.util.UUID player) {
        return JOBS.stream().anyMatch(job -> job.key.startsWith(player + "|"));
    }

    public static boolean enqueue(String key, ServerLevel level, StructureTemplate template, BlockPos origin, StructurePlaceSettings settings, Consumer<Boolean> completed) {
        return enqueue(key, level, template, origin, settings, false, completed);
    }

    /**
     * Returns false without queueing when four jobs are waiting or the key is in use, and the
     * callback then never runs. With recovering set, the job first discards entities carrying its
     * tag.
     */
    public static boolean enqueue(String key, ServerLevel level, StructureTemplate template, BlockPos origin, StructurePlaceSettings settings, boolean recovering, Consumer<Boolean> completed) {
        if (JOBS.size() >= MAX_JOBS || busy(key)) {
            return false;
        }
        JOBS.add(new Job(key, level, template, origin, settings, recovering, completed));
        return true;
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Only one job advances per tick: with three jobs queued, each gets one step every three
        // ticks.
        var job = JOBS.poll();
        if (job == null) {
            return;
        }

        try {
            if (job.step()) {
                job.finish(true);
            } else {
                // Unfinished jobs go to the tail so queued jobs alternate.
                JOBS.add(job);
            }
        } catch (Exception failure) {
            // Any exception from a step ends the job with false and releases its tickets; it is
            // not re-queued.
            LogUtils.getLogger().error("Capsule placement failed: {}", job.key, failure);
            job.finish(false);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Only tickets are released here; callbacks are not run, so callers hear neither success
        // nor failure for jobs cut off by shutdown.
        while (!JOBS.isEmpty()) {
            var job = JOBS.remove();
            job.release();
        }
    }

    private static final class Job {
        private final String key;
        private final ServerLevel level;
        private final BlockPos origin;
        private final StructurePlaceSettings settings;
        private final Consumer<Boolean> completed;
        private final CompoundTag source;
        /**
         * Derived from a name-based UUID of the key, so a later job with the same key gets the
         * same tag and can find entities an interrupted run spawned.
         */
        private final String entityTag;
        private final RandomSource random = RandomSource.create();
        /**
         * Chunks currently ticketed, in insertion order; ready compares this list to decide
         * whether tickets must change.
         */
        private final List<ChunkPos> tickets = new ArrayList<>();
        /**
         * Index of the next block entry to place; shapeCursor and entityCursor index the same
         * blocks list and the entities list for their phases.
         */
        private int blockCursor;
        private int shapeCursor;
        private int entityCursor;
        private int ticks;
        /**
         * Cleanup rectangle in chunk coordinates and its chunk count; they stay zero when not
         * recovering, so the cleanup phase is skipped.
         */
        private int cleanupCursor;
        private int cleanupMinChunkX;
        private int cleanupMaxChunkX;
        private int cleanupMinChunkZ;
        private int cleanupMaxChunkZ;
        private long cleanupCount;

        private Job(String key, ServerLevel level, StructureTemplate template, BlockPos origin, StructurePlaceSettings settings, boolean recovering, Consumer<Boolean> completed) {
            this.key = key;
            this.level = level;
            this.origin = origin;
            this.settings = settings;
            this.completed = completed;
            this.entityTag = "useless_stretcher_capsule_" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
            // Works on the serialized NBT form, where palette, blocks and entities are plain lists
            // that can be split into batches.
            this.source = template.save(new CompoundTag());
            // Multi-palette templates store them under "palettes"; one is picked at random and
            // stored as the single "palette" so every batch uses the same states.
            if (source.contains("palettes", Tag.TAG_LIST)) {
                ListTag palettes = source.getList("palettes", Tag.TAG_LIST);
                if (!palettes.isEmpty()) {
                    source.put("palette", palettes.getList(random.nextInt(palettes.size())));
                }
                source.remove("palettes");
            }
            ListTag entities = source.getList("entities", Tag.TAG_COMPOUND);
            for (int i = 0; i < entities.size(); i++) {
                // Each entity's saved data, and recursively its passengers', gets the job's tag so
                // recovery cleanup can recognise them.
                tagEntity(entities.getCompound(i).getCompound("nbt"));
            }
            if (recovering) {
                BoundingBox bounds = template.getBoundingBox(settings, origin);
                // Bounds are widened by 16 blocks per side and shifted to chunk coordinates; the
                // shift floors negatives. Example: minX 0 and maxX 31 give chunks -1 to 2, width
                // 4.
                cleanupMinChunkX = bounds.minX() - 16 >> 4;
                cleanupMaxChunkX = bounds.maxX() + 16 >> 4;
                cleanupMinChunkZ = bounds.minZ() - 16 >> 4;
                cleanupMaxChunkZ = bounds.maxZ() + 16 >> 4;
                // Computed in long so width times depth cannot overflow.
                cleanupCount = ((long) cleanupMaxChunkX - cleanupMinChunkX + 1L) * ((long) cleanupMaxChunkZ - cleanupMinChunkZ + 1L);
            }
        }

        /**
         * Adds the tag once even if the data already has it, and writes the list back because
         * getList returns a detached empty list when "Tags" is absent.
         */
        private void tagEntity(CompoundTag entity) {
            ListTag tags = entity.getList("Tags", Tag.TAG_STRING);
            if (!tags.contains(StringTag.valueOf(entityTag))) {
                tags.add(StringTag.valueOf(entityTag));
            }
            entity.put("Tags", tags);
            ListTag passengers = entity.getList("Passengers", Tag.TAG_COMPOUND);
            for (int i = 0; i < passengers.size(); i++) {
                tagEntity(passengers.getCompound(i));
            }
        }

        // Holds tickets on exactly the required chunks and waits until they and their entities are loaded.
        private boolean ready(Iterable<ChunkPos> required) {
            // Deduplicates while keeping first-seen order, so the same input always yields the
            // same list for the comparison below.
            Set<ChunkPos> unique = new LinkedHashSet<>();
            for (ChunkPos chunk : required) {
                unique.add(chunk);
            }
            // Tickets change only when the required list changes; a batch retried from the same
            // cursor asks for the same list and keeps its tickets while waiting. On a change all
            // old tickets go first, so a job holds one set at a time.
            if (!tickets.equals(List.copyOf(unique))) {
                release();
                tickets.addAll(unique);
                for (ChunkPos chunk : tickets) {
                    level.getChunkSource().addRegionTicket(TICKET, chunk, 2, chunk);
                }
            }
            for (ChunkPos chunk : tickets) {
                // The chunk and its entities must both be loaded; any gap makes the caller retry
                // on a later step.
                if (level.getChunkSource().getChunkNow(chunk.x, chunk.z) == null || !level.areEntitiesLoaded(chunk.toLong())) {
                    return false;
                }
            }
            return true;
        }

        private boolean ready(ChunkPos chunk) {
            return ready(List.of(chunk));
        }

        /**
         * Maps a block entry's template-relative "pos" through the rotation in settings, then
         * offsets it by origin.
         */
        private BlockPos worldPos(CompoundTag block) {
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            return StructureTemplate.calculateRelativePosition(settings, new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2))).offset(origin);
        }

        /**
         * Returns false after placing a batch and while waiting; true only if every block was
         * already placed.
         */
        private boolean placeBlockBatch(ListTag blocks) {
            if (blockCursor >= blocks.size()) {
                return true;
            }
            int next = blockCursor;
            var batch = new ListTag();
            var required = new ArrayList<ChunkPos>();
            var requiredKeys = new LinkedHashSet<Long>();
            // Takes up to 256 consecutive entries; a block in a new chunk ends the batch once 32
            // chunks are required, but the first block is always taken so a batch is never empty.
            while (next < blocks.size() && batch.size() < BLOCK_BUDGET) {
                CompoundTag block = blocks.getCompound(next);
                ChunkPos chunk = new ChunkPos(worldPos(block));
                if (!requiredKeys.contains(chunk.toLong()) && requiredKeys.size() >= MAX_BATCH_CHUNKS && !batch.isEmpty()) {
                    break;
                }
                if (requiredKeys.add(chunk.toLong())) {
                    required.add(chunk);
                }
                batch.add(block);
                next++;
            }
            // Nothing is placed and blockCursor stays, so the same batch is rebuilt on the next
            // step.
            if (!ready(required)) {
                return false;
            }
            // One-off template holding only this batch; the full palette is copied because block
            // entries refer to palette states by index.
            CompoundTag batchTag = new CompoundTag();
            batchTag.put("size", source.get("size").copy());
            if (source.contains("palette")) {
                batchTag.put("palette", source.get("palette").copy());
            }
            batchTag.put("blocks", batch);
            batchTag.put("entities", new ListTag());
            StructureTemplate part = new StructureTemplate();
            part.load(level.holderLookup(Registries.BLOCK), batchTag);
            // Known shape skips neighbour shape updates during placement; the shape pass applies
            // them once all blocks exist. A false result, as for an empty template, fails the job.
            if (!part.placeInWorld(level, origin, origin, settings.copy().setKnownShape(true).setIgnoreEntities(true), random, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)) {
                throw new IllegalStateException("Empty or invalid template block batch");
            }
            // The cursor advances only after a successful placement.
            blockCursor = next;
            return false;
        }

        private boolean placeEntity(ListTag entities) {
            if (entityCursor >= entities.size()) {
                return true;
            }
            CompoundTag entity = entities.getCompound(entityCursor);
            // Entities are located by their "blockPos" entry, transformed the same way as block
            // positions.
            ListTag pos = entity.getList("blockPos", Tag.TAG_INT);
            BlockPos world = StructureTemplate.calculateRelativePosition(settings, new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2))).offset(origin);
            if (!ready(new ChunkPos(world))) {
                return false;
            }
            var single = new ListTag();
            single.add(entity);
            CompoundTag batchTag = new CompoundTag();
            batchTag.put("size", source.get("size").copy());
            if (source.contains("palette")) {
                batchTag.put("palette", source.get("palette").copy());
            }
            batchTag.put("blocks", new ListTag());
            batchTag.put("entities", single);
            StructureTemplate part = new StructureTemplate();
            part.load(level.holderLookup(Registries.BLOCK), batchTag);
            // Unlike block batches, entities are not ignored; the caller's other settings survive
            // through copy.
            if (!part.placeInWorld(level, origin, origin, settings.copy().setKnownShape(true).setIgnoreEntities(false), random, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)) {
                throw new IllegalStateException("Invalid template entity batch");
            }
            entityCursor++;
            return false;
        }

        /**
         * Returns true only once every phase is done; every other path returns false so tick
         * re-queues the job.
         */
        private boolean step() {
            if (++ticks > MAX_JOB_TICKS) {
                throw new IllegalStateException("Capsule generation timed out");
            }
            // When recovering, first discard entities tagged by an earlier, interrupted placement, one chunk per tick.
            if (cleanupCursor < cleanupCount) {
                long width = (long) cleanupMaxChunkX - cleanupMinChunkX + 1L;
                // Walks the rectangle row by row: with width 4, cursor 5 is one chunk east and one
                // south of the min corner.
                ChunkPos chunk = new ChunkPos(cleanupMinChunkX + (int) (cleanupCursor % width), cleanupMinChunkZ + (int) (cleanupCursor / width));
                if (!ready(chunk)) {
                    return false;
                }
                // Covers the whole chunk column from min to max build height.
                var area = new AABB(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ(), chunk.getMaxBlockX() + 1, level.getMaxBuildHeight(), chunk.getMaxBlockZ() + 1);
                // Players are never discarded, even if they carry the tag.
                for (var entity : level.getEntities((Entity) null, area, other -> other.getTags().contains(entityTag) && !(other instanceof Player))) {
                    entity.discard();
                }
                cleanupCursor++;
                return false;
            }
            ListTag blocks = source.getList("blocks", Tag.TAG_COMPOUND);
            if (blockCursor < blocks.size()) {
                return placeBlockBatch(blocks);
            }
            // The shape pass stops after 256 positions or 2 ms, whichever comes first, and resumes
            // from shapeCursor.
            long end = System.nanoTime() + TIME_BUDGET;
            int count = 0;
            while (shapeCursor < blocks.size() && count++ < BLOCK_BUDGET && System.nanoTime() < end) {
                BlockPos pos = worldPos(blocks.getCompound(shapeCursor));
                // shapeCursor is kept, so this position is retried once its chunk loads.
                if (!ready(new ChunkPos(pos))) {
                    return false;
                }
                BlockState state = level.getBlockState(pos);
                // Recomputes each state from its neighbours, which known-shape placement skipped,
                // then notifies neighbours via blockUpdated.
                BlockState updated = Block.updateFromNeighbourShapes(state, level, pos);
                if (state != updated) {
                    level.setBlock(pos, updated, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
                level.blockUpdated(pos, updated.getBlock());
                shapeCursor++;
            }
            if (shapeCursor < blocks.size()) {
                return false;
            }
            ListTag entities = source.getList("entities", Tag.TAG_COMPOUND);
            if (entityCursor < entities.size()) {
                return placeEntity(entities);
            }
            return true;
        }

        /**
         * Tickets are released before the callback runs.
         */
        private void finish(boolean success) {
            release();
            completed.accept(success);
        }

        /**
         * Uses the same type, level 2 and argument as ready; clearing the list makes the next
         * ready add tickets afresh.
         */
        private void release() {
            for (ChunkPos ticket : tickets) {
                level.getChunkSource().removeRegionTicket(TICKET, ticket, 2, ticket);
            }
            tickets.clear();
        }
    }
}
