/*
 * Builds structure rooms inside capsule dimensions on the server, a little at a time each tick. A
 * place request or a variant install allocates a room in CapsuleInstances and queues a Job. Each
 * post-tick polls one Job, runs one time-budgeted step and puts it back at the tail. A Job moves
 * its room through planning on a single daemon planner thread, cleaning, per-chunk piece placement
 * with preview sampling, a bedrock layer and repeated trimming. It saves its cursors and
 * serialized plan on the room, so a restart resumes from the same point. The job queue, resume
 * queue, pending entries and planner busy flag are shared static state; gravity-index failures are
 * handed to CapsuleGravityRecovery as pauses that are never replayed automatically.
 */
package com.lanvera.useless.stretcher.content.capsule;

import appeng.worldgen.meteorite.MeteoriteStructurePiece;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.lanvera.useless.stretcher.network.CapsuleNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.ScatteredFeaturePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.structures.DesertPyramidPiece;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Owns one bounded native placement job per player, with persistent progressive geometry. */
@EventBusSubscriber(modid = "useless_stretcher")
public final class NativeCapsules {
    /**
     * Largest allowed X or Z span in blocks; the XZ area cap below is its square, 8192 × 8192 =
     * 67,108,864 columns.
     */
    private static final int MAX_STRUCTURE_AXIS = 8192;
    private static final long MAX_STRUCTURE_XZ_AREA = (long) MAX_STRUCTURE_AXIS * MAX_STRUCTURE_AXIS;
    /**
     * Upper limit on placement chunks, checked after chunkCount is derived from the chunk range in
     * describe and on gravity resume.
     */
    private static final int MAX_STRUCTURE_CHUNKS = 32768;
    /**
     * Largest piece count accepted by describe and by the strict gravity-resume check.
     */
    private static final int MAX_STRUCTURE_PIECES = 250_000;
    /**
     * Volume cap of 256 × 1024 × 1024 = 268,435,456 blocks. It is compared against the long
     * product of the three envelope spans, so the product cannot overflow int.
     */
    private static final long MAX_STRUCTURE_VOLUME = 256L * 1024L * 1024L;
    /**
     * Step count after which Job.step fails the room with the timeout code; each polled job runs
     * one step per tick.
     */
    private static final int MAX_GENERATION_TICKS = 1_000_000;
    private static final int FLUID_SETTLE_PASSES = 8;
    /**
     * Five minutes in nanoseconds. A planning future still running after this is cancelled with
     * interruption, and the room gets planning_timeout.
     */
    private static final long PLAN_TIMEOUT_NANOS = 300_000_000_000L;
    /**
     * Per-step wall-clock budget of 4 ms for the cleaning, trimming and bedrock loops. They stop
     * at the deadline and continue from their saved cursors on the next step.
     */
    private static final long STEP_BUDGET_NANOS = 4_000_000L;
    /**
     * Preview sampling gets at most 1.5 ms of a step, further capped by the step deadline.
     */
    private static final long PREVIEW_BUDGET_NANOS = 1_500_000L;
    /**
     * Placement callbacks longer than 50 ms are logged as warnings; they are not interrupted.
     */
    private static final long CALLBACK_WARN_NANOS = 50_000_000L;
    /**
     * Stored in room.bedrockVersion by the last trimming pass. The Job constructor sends rooms
     * with a lower value back to trimming, and request lets a ready room below it be placed again.
     */
    private static final int FINALIZATION_VERSION = 4;
    /**
     * A room still cleaning with a lower cleanupVersion restarts cleaning from its first chunk.
     */
    private static final int CLEANUP_VERSION = 2;
    /**
     * Set while a planning task owns the planner thread. The server thread claims it with
     * compareAndSet, and PlanFuture clears it after the task has run or was cancelled before
     * running.
     */
    private static final AtomicBoolean PLANNER_BUSY = new AtomicBoolean();
    /**
     * A single daemon thread runs structure generation off the server thread, so at most one plan
     * is computed at a time and the thread does not keep the JVM alive on shutdown.
     */
    private static final ExecutorService PLANNER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "useless-stretcher-capsule-planner");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Active jobs. tick polls the head and adds an unfinished job back at the tail, so each job
     * gets one step in turn; every add path first checks that fewer than four jobs are queued.
     */
    private static final ArrayDeque<Job> JOBS = new ArrayDeque<>();
    /**
     * Rooms found mid-generation at server start, queued so resumeNext can recreate their jobs one
     * per tick.
     */
    private static final ArrayDeque<CapsuleInstances.Instance> RESUMING = new ArrayDeque<>();
    /**
     * Region ticket keeping a job's current chunk loaded; the comparator orders tickets by packed
     * chunk coordinates.
     */
    private static final TicketType<ChunkPos> TICKET =
            TicketType.create("useless_stretcher_native_capsule", Comparator.comparingLong(ChunkPos::toLong));
    /**
     * Radius-0 ticket that keeps the chunk holding the registered structure start loaded while the
     * job runs.
     */
    private static final TicketType<ChunkPos> START_TICKET =
            TicketType.create("useless_stretcher_capsule_start", Comparator.comparingLong(ChunkPos::toLong));
    /**
     * Ticket that keeps a pending entry's entrance chunk loaded until the player is moved or the
     * entry is abandoned.
     */
    private static final TicketType<ChunkPos> ENTRY_TICKET =
            TicketType.create("useless_stretcher_capsule_entry", Comparator.comparingLong(ChunkPos::toLong));
    /**
     * Pending room entries keyed by player UUID, so a player has at most one; tick drops those
     * whose PendingEntry.tick returns true.
     */
    private static final Map<UUID, PendingEntry> ENTRIES = new LinkedHashMap<>();

    private NativeCapsules() {
    }

    /**
     * True when the room key is referenced by a queued job, a room waiting to resume, or a pending
     * entry.
     */
    static boolean gravityRecoveryBusy(String key) {
        return JOBS.stream().anyMatch(job -> job.room.key().equals(key))
                || RESUMING.stream().anyMatch(room -> room.key().equals(key))
                || ENTRIES.values().stream().anyMatch(entry -> entry.roomKey.equals(key));
    }

    /**
     * Requeues a gravity-paused room as a strict-resume job and returns a status code string;
     * "resumed" is the only success. Capacity follows the same rule as other jobs: at most four
     * queued and one per owner.
     */
    static String resumeGravityPreflight(MinecraftServer server, CapsuleInstances.Instance room,
                                         CompoundTag plan, String plannerStatus) {
        if (gravityRecoveryBusy(room.key()) || JOBS.size() >= 4
                || JOBS.stream().anyMatch(job -> job.room.owner.equals(room.owner))) {
            return "job_capacity_or_owner_busy";
        }
        // Dimension and structure ids are stored on the room as strings and resolved again here;
        // any that no longer resolves, or a changed source seed, fails the preflight.
        ServerLevel level = server.getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(room.dimension)));
        ServerLevel source = server.getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(room.sourceDimension)));
        Structure structure = server.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .get(ResourceLocation.parse(room.structure));
        if (level == null || source == null || structure == null
                || source.getSeed() != room.sourceSeed) {
            return "source_environment_unavailable";
        }
        CapsuleInstances data = CapsuleInstances.get(server);
        // The room is hashed before the job is built. The gravity-resume constructor must only
        // validate, so a different hash afterwards means saved state was altered, and the resume
        // is refused.
        String roomHash = CapsuleGravityFingerprint.roomHash(room);
        Job job = new Job(data, room, level, source, structure, true);
        if (!roomHash.equals(CapsuleGravityFingerprint.roomHash(room))) {
            return "strict_reconstruction_changed_state";
        }
        // The recovery claim is consumed only after every check has passed. The guard it returns
        // is validated during the next chunk preflight and completed by confirmGravityResume.
        job.gravityResumeGuard = CapsuleGravityRecovery.consume(
                server, room.key(), plan, plannerStatus);
        room.error = "";
        // generating is set only after the Job is built, because initializeGravityResume throws
        // for a room already marked generating.
        room.generating = true;
        data.setDirty();
        JOBS.addLast(job);
        return "resumed";
    }

    /**
     * Hands a task to the planner thread and returns null when a plan is already running. The busy
     * flag is claimed first and set back if execute throws; otherwise the PlanFuture clears it
     * after running.
     */
    static <T> FutureTask<T> submitPlanning(Callable<T> task) {
        if (!PLANNER_BUSY.compareAndSet(false, true)) {
            return null;
        }
        PlanFuture<T> future = new PlanFuture<>(task);
        try {
            PLANNER.execute(future);
            return future;
        } catch (RuntimeException error) {
            PLANNER_BUSY.set(false);
            throw error;
        }
    }

    /** Builds detached candidate plans through a scratch job that is never queued. */
    static final class VariantProbe {
        /**
         * A Job used only for its planning helpers: anchors, seed, scattered-piece anchoring and
         * serialization. It is never added to JOBS and never stepped.
         */
        private final Job scratch;

        /**
         * Builds a throwaway instance bound to the given source level and seed, then resolves the
         * structure and target level. It caches the structure's placements from the source
         * generator state, because sourceAnchor reads that list and cannot run without it.
         */
        VariantProbe(MinecraftServer server, UUID owner, String structure, String dimension,
                     ServerLevel sourceLevel) {
            CapsuleInstances.Instance probe = new CapsuleInstances.Instance(
                    owner, structure, dimension, 0, 0, false);
            probe.sourceDimension = sourceLevel.dimension().location().toString();
            probe.sourceSeed = sourceLevel.getSeed();
            Structure resolved = sourceLevel.registryAccess()
                    .registryOrThrow(Registries.STRUCTURE)
                    .get(ResourceLocation.parse(structure));
            ServerLevel targetLevel = server.getLevel(ResourceKey.create(
                    Registries.DIMENSION, ResourceLocation.parse(dimension)));
            if (resolved == null || targetLevel == null) {
                throw new IllegalStateException("Variant environment unavailable");
            }
            scratch = new Job(CapsuleInstances.get(server), probe, targetLevel, sourceLevel, resolved);
            Holder.Reference<Structure> holder = sourceLevel.registryAccess()
                    .registryOrThrow(Registries.STRUCTURE)
                    .getHolderOrThrow(ResourceKey.create(Registries.STRUCTURE,
                            ResourceLocation.parse(structure)));
            scratch.placements = List.copyOf(sourceLevel.getChunkSource()
                    .getGeneratorState().getPlacementsForStructure(holder));
        }

        /**
         * Generates candidate number ordinal synchronously on the calling thread. The ordinal
         * plays the role of a planning attempt, choosing a placement and spiral cell through
         * sourceAnchor. A null return means that ordinal gives no structure chunk or no valid
         * start; otherwise the ground-anchored candidate is serialized at its own chunk and
         * returned with its size and layout.
         */
        VariantPlan plan(int ordinal) {
            ChunkPos anchor = scratch.sourceAnchor(ordinal);
            if (anchor == null) return null;
            ServerLevel sourceLevel = scratch.sourceLevel;
            ChunkGenerator generator = sourceLevel.getChunkSource().getGenerator();
            StructureStart candidate = scratch.structure.generate(sourceLevel.registryAccess(),
                    generator, generator.getBiomeSource(), sourceLevel.getChunkSource().randomState(),
                    sourceLevel.getStructureManager(), scratch.generationSeed(), anchor, 0, sourceLevel,
                    scratch.structure.biomes()::contains);
            if (candidate == null || !candidate.isValid()) return null;
            candidate = scratch.anchorScatteredPieces(candidate);
            // Bound the piece count before the plan is serialized.
            if (candidate.getPieces().size() > MAX_STRUCTURE_AXIS) {
                throw new CapsuleLimitException("too_large");
            }
            // The tag keeps the candidate's source coordinates; installVariant moves it into a
            // room only when the candidate is installed.
            CompoundTag plan = candidate.createTag(scratch.serializationContext(),
                    candidate.getChunkPos());
            int planBytes = CapsuleVariantsData.planBytes(plan);
            CapsuleVariantLayout.Layout layout =
                    CapsuleVariantLayout.inspect(candidate, scratch.serializationContext());
            return new VariantPlan(plan, layout, planBytes);
        }
    }

    /**
     * Candidate plan tag, its inspected layout, and the size reported by
     * CapsuleVariantsData.planBytes.
     */
    record VariantPlan(CompoundTag plan, CapsuleVariantLayout.Layout layout, int bytes) {
    }

    /**
     * Copies a decoded candidate plan into a fresh room and queues the normal
     * chunk-bounded placement job. Returns the new instance id, or -1 when the
     * job queue is full or the owner already has a job.
     */
    static int installVariant(ServerPlayer player, String structure, String dimension,
                              String sourceDimension, long sourceSeed, CompoundTag plan,
                              String variantFingerprint, String variantSignature) {
        // Capacity is checked before anything is decoded or allocated, using the same rule as
        // request: at most four jobs and one per owner.
        if (JOBS.size() >= 4
                || JOBS.stream().anyMatch(pending -> pending.room.owner.equals(player.getUUID()))) {
            return -1;
        }
        Structure resolved = player.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .get(ResourceLocation.parse(structure));
        if (resolved == null) throw new IllegalStateException("Candidate structure missing");
        // The candidate must come from the same source dimension and seed it was planned in, since
        // the plan is decoded with that seed.
        ServerLevel source = DimensionCapsuleCatalog.sourceLevel(
                player, resolved, dimension, sourceDimension);
        if (source == null || source.getSeed() != sourceSeed) {
            throw new IllegalStateException("Candidate source changed");
        }
        ServerLevel target = player.getServer().getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(dimension)));
        if (target == null || !CapsuleDimensions.isCapsule(target.dimension().location())) {
            throw new IllegalStateException("Candidate target missing");
        }
        // A copy is decoded, so loading cannot alter the caller's tag.
        StructurePieceSerializationContext context = StructurePieceSerializationContext.fromLevel(source);
        StructureStart candidate = StructureStart.loadStaticStart(context, plan.copy(), sourceSeed);
        if (candidate == null || !candidate.isValid()) {
            throw new IllegalStateException("Candidate no longer decodes");
        }
        CapsuleInstances data = CapsuleInstances.get(player.getServer());
        // The next occurrence index is the current instance count: index 0 creates the base room,
        // and later indexes grow beside the previous one. The key for that index is checked for a
        // gravity pause before any allocation.
        int occurrence = data.instanceCount(player.getUUID(), structure, dimension);
        String roomKey = CapsuleInstances.key(player.getUUID(), structure, dimension, occurrence);
        if (CapsuleGravityRecovery.paused(player.getServer(), roomKey)) {
            throw new IllegalStateException("Candidate allocation blocked by unresolved room gravity state");
        }
        CapsuleInstances.Instance room = occurrence == 0
                ? data.getOrCreate(player.getUUID(), structure, dimension)
                : data.getOrCreateAdjacent(player.getUUID(), structure, dimension, occurrence - 1);
        // Only a freshly allocated, empty room may receive the candidate.
        if (!room.plan.isEmpty() || room.ready || room.generating) {
            throw new IllegalStateException("Candidate cannot replace an existing room");
        }
        try {
            data.bindSource(room, source);
            // Move the whole candidate into the allocated room's chunk-aligned
            // frame while keeping the offsets between its pieces.
            int deltaX = (room.x() >> 4 << 4) - candidate.getChunkPos().getMinBlockX();
            int deltaZ = (room.z() >> 4 << 4) - candidate.getChunkPos().getMinBlockZ();
            List<StructurePiece> moved = candidate.getPieces().stream()
                    .map(piece -> CapsulePieceGeometry.move(piece, deltaX, 0, deltaZ, context)).toList();
            // The new chunk position is (minBlock + delta) >> 4, so the start stays in the chunk
            // that now holds its old origin; in the example, (320 - 336) >> 4 = -1.
            candidate = new StructureStart(resolved, new ChunkPos(
                    candidate.getChunkPos().getMinBlockX() + deltaX >> 4,
                    candidate.getChunkPos().getMinBlockZ() + deltaZ >> 4),
                    candidate.getReferences(), new PiecesContainer(moved));
            // geometryVersion 1 marks the plan as already in room geometry, so the Job constructor
            // does not run the meteorite migration on it.
            room.sourceCoordinates = true;
            room.sourceOffsetX = -deltaX;
            room.sourceOffsetZ = -deltaZ;
            room.geometryVersion = 1;
            room.plan = candidate.createTag(context, candidate.getChunkPos());
            // The Job constructor sees a saved plan in planning with zero cursors. It lifts the
            // plan above the build floor if needed, and switches the room to cleaning while
            // terrain is not marked cleaned.
            room.phase = "planning";
            Job job = new Job(data, room, target, source, resolved);
            // snapBesideExisting returns an X/Z shift away from neighbouring rooms. A non-zero
            // shift moves every piece and adjusts the source offsets by the same amount, so biome
            // mapping still reaches the original source columns; bounds and the saved plan are
            // then refreshed.
            int[] safe = data.snapBesideExisting(room);
            if (safe[0] != 0 || safe[1] != 0) {
                job.movePlan(safe[0], 0, safe[1]);
                room.sourceOffsetX -= safe[0];
                room.sourceOffsetZ -= safe[1];
                job.describe();
                job.checkpoint();
            }
            room.variantFingerprint = variantFingerprint;
            room.variantSignature = variantSignature;
            room.generating = true;
            room.completionNotified = false;
            data.setDirty();
            JOBS.addLast(job);
            sendState(player, room, job);
            return room.instanceId;
        } catch (RuntimeException error) {
            // Release the allocation when no job was queued for it.
            if (!room.generating) data.discardUnusedAllocation(room);
            throw error;
        }
    }

    public static void request(ServerPlayer player,
                               String structureId,
                               String dimensionId,
                               int action,
                               int detailLevel) {
        // Same as the full request for instance 0.
        request(player, structureId, dimensionId, action, detailLevel, 0);
    }

    /** Actions: 0 snapshot, 1 place, 2 enter, 3 place an adjacent room. */
    public static void request(ServerPlayer player,
                               String structureId,
                               String dimensionId,
                               int action,
                               int detailLevel,
                               int instanceId) {
        // An unknown structure or dimension is ignored without a reply.
        Structure structure = player.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .get(ResourceLocation.parse(structureId));
        if (structure == null) return;
        ServerLevel capsule = player.getServer().getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(dimensionId)));
        if (capsule == null) return;
        CapsuleInstances instances = CapsuleInstances.get(player.getServer());
        // selected is the room addressed by instanceId, looked up before any allocation. When it
        // is missing, the request must pass the offer check below just like a place request.
        CapsuleInstances.Instance selected = instances.rooms.get(CapsuleInstances.key(player.getUUID(), structureId, dimensionId, instanceId));
        // Existing rooms may be used by any non-place action; placing requires
        // the dimension to be offered for the structure.
        if (!CapsuleDimensions.isCapsule(capsule.dimension().location())
                || ((action == 1 || selected == null)
                        && !DimensionCapsuleCatalog.dimensions(player, structure).contains(dimensionId))) return;
        // Only a place request for a room that does not exist yet is checked here; existing rooms
        // meet the pause check further down.
        if (action == 1 && selected == null
                && CapsuleGravityRecovery.paused(player.getServer(),
                        CapsuleInstances.key(player.getUUID(), structureId, dimensionId, instanceId))) {
            // Do not allocate a room whose key still has an unresolved gravity pause.
            CapsuleNetwork.state(player, structureId, dimensionId, instanceId,
                    instances.instanceCount(player.getUUID(), structureId, dimensionId),
                    0, 0, "gravity_index_preflight_blocked", 0, new int[0], 0, 0, 0);
            return;
        }
        CapsuleInstances.Instance room;
        // Action 3 grows a new room beside a ready one. instanceId names the source room, the new
        // room takes the next index and inherits its source binding, and the request then
        // continues as a place request.
        if (action == 3) {
            CapsuleInstances.Instance source = instances.rooms.get(CapsuleInstances.key(
                    player.getUUID(), structureId, dimensionId, instanceId));
            if (source == null || !source.ready) return;
            // Refuse to grow from an unusable source or into a paused next slot.
            if (instanceId == Integer.MAX_VALUE
                    || !CapsuleGravityRecovery.mayUseReadySource(player.getServer(), source)
                    || CapsuleGravityRecovery.paused(player.getServer(),
                            CapsuleInstances.key(player.getUUID(), structureId, dimensionId, Math.max(0, instanceId) + 1))) {
                sendState(player, source, null);
                return;
            }
            // Resolving the source also binds one to the source room if it had none.
            if (resolveSource(player, structure, dimensionId, source) == null) {
                source.error = source.sourceDimension.isBlank() ? "source_dimension_missing" : "source_environment_unavailable";
                instances.setDirty();
                sendState(player, source, null);
                return;
            }
            room = instances.getOrCreateAdjacent(player.getUUID(), structureId, dimensionId, instanceId);
            instances.inheritSource(room, source);
            // Continue as a place request for the new room.
            action = 1;
        } else {
            // Apart from action 3, only instance 0 may be created here, and only by a place
            // request; any other missing room gets an "empty" reply.
            room = instances.rooms.get(CapsuleInstances.key(player.getUUID(), structureId, dimensionId, instanceId));
            if (room == null && action == 1 && instanceId == 0) {
                room = instances.getOrCreate(player.getUUID(), structureId, dimensionId);
            }
        }
        String roomKey = room == null
                ? CapsuleInstances.key(player.getUUID(), structureId, dimensionId)
                : room.key();
        if (room == null) {
            CapsuleNetwork.state(player, structureId, dimensionId, instanceId,
                    instances.instanceCount(player.getUUID(), structureId, dimensionId), 0, 0, "empty", 0,
                    new int[0], 0, 0, 0);
            return;
        }
        if (action == 0) {
            sendState(player, room, currentJob(roomKey));
            return;
        }
        if (action == 2) {
            // An entry is queued only when the room may be entered, the player has no pending
            // entry and no stored return point. The detailLevel argument is used as the entrance
            // side.
            if (CapsuleGravityRecovery.mayEnterReady(player.getServer(), room)
                    && !ENTRIES.containsKey(player.getUUID())
                    && !DimensionCapsuleService.hasReturnPoint(player)) {
                ENTRIES.put(player.getUUID(), new PendingEntry(player, room, capsule, detailLevel));
            }
            sendState(player, room, currentJob(roomKey));
            return;
        }
        // A room paused by a gravity failure is never restarted from here.
        if (CapsuleGravitySupport.isPausedError(room.error)
                || CapsuleGravityRecovery.paused(player.getServer(), room.key()))
            { sendState(player, room, null); return; }
        // For a room without a recorded source, this binds the catalog's source level to it.
        ServerLevel source = resolveSource(player, structure, dimensionId, room);
        if (action == 1) {
            if (source == null) {
                room.error = room.sourceDimension.isBlank() ? "source_dimension_missing" : "source_environment_unavailable";
                instances.setDirty();
                sendState(player, room, null);
                return;
            }
            // A source error cleared here is one that the successful resolution above has just
            // fixed.
            if (room.error.equals("source_dimension_missing") || room.error.equals("source_environment_unavailable")) {
                room.error = "";
                instances.setDirty();
            }
        }
        // An explicit place request clears a previous error and retries.
        if (action == 1 && !room.error.isEmpty()) {
            room.error = "";
            // The attempt counter restarts only when no plan was saved; a saved plan is kept and
            // reused.
            if (room.plan.isEmpty()) room.attempt = 0;
            instances.setDirty();
        }
        Job job = currentJob(roomKey);
        // A new job starts only for a place request with no running job, on a room that is not
        // ready or whose finalization version is older than FINALIZATION_VERSION.
        if (action == 1 && job == null
                && (!room.ready || room.bedrockVersion < FINALIZATION_VERSION) && room.error.isEmpty()) {
            // At most four jobs in total and one per owner.
            if (JOBS.size() >= 4
                    || JOBS.stream().anyMatch(pending -> pending.room.owner.equals(player.getUUID()))) {
                CapsuleNetwork.state(player, structureId, dimensionId, "queue_full", 0, new int[0],
                        0, 0, 0);
                return;
            }
            // Building the Job restores and checks the saved plan, so a plan that cannot be
            // decoded throws here, before the room is marked generating.
            job = new Job(instances, room, capsule, source, structure);
            room.generating = true;
            room.completionNotified = false;
            instances.setDirty();
            JOBS.add(job);
        }
        sendState(player, room, job);
    }

    /**
     * Linear scan over a queue of at most four jobs.
     */
    private static Job currentJob(String roomKey) {
        for (Job job : JOBS) if (job.room.key().equals(roomKey)) return job;
        return null;
    }

    /**
     * Returns null when the recorded dimension is gone or its seed differs; callers turn that into
     * source_dimension_missing or source_environment_unavailable.
     */
    static ServerLevel resolveSource(ServerPlayer player, Structure structure,
                                     String dimension, CapsuleInstances.Instance room) {
        // A room with a recorded source only accepts that dimension with the
        // same seed; otherwise the catalog's source is bound to the room.
        if (!room.sourceDimension.isBlank()) {
            ServerLevel level = DimensionCapsuleCatalog.sourceLevel(
                    player, structure, dimension, room.sourceDimension);
            return level != null && level.getSeed() == room.sourceSeed ? level : null;
        }
        ServerLevel level = DimensionCapsuleCatalog.sourceLevel(player, structure, dimension);
        if (level != null) CapsuleInstances.get(player.getServer()).bindSource(room, level);
        return level;
    }

    /**
     * Sends the room's state to the player. Spans are inclusive, so minX 10 and maxX 19 give a
     * span of 10; an empty plan reports 0 for all three.
     */
    private static void sendState(ServerPlayer player, CapsuleInstances.Instance room, Job job) {
        int xSpan = room.plan.isEmpty() ? 0 : room.maxX - room.minX + 1;
        int ySpan = room.plan.isEmpty() ? 0 : room.maxY - room.minY + 1;
        int zSpan = room.plan.isEmpty() ? 0 : room.maxZ - room.minZ + 1;
        // The reported phase prefers an error code, then ready, then paused when no job is
        // running, and otherwise the room's own phase.
        String phase = !room.error.isEmpty() ? room.error
                : room.ready ? "ready" : job == null ? "paused" : room.phase;
        // Progress only grows; max keeps a restarted phase from lowering the reported value.
        if (job != null) room.progress = Math.max(room.progress, job.progress());
        int progress = room.ready ? 100 : room.progress;
        CapsuleNetwork.state(player, room.structure, room.dimension, room.instanceId,
                job == null ? CapsuleInstances.get(player.getServer()).instanceCount(
                        room.owner, room.structure, room.dimension) : job.data.instanceCount(
                        room.owner, room.structure, room.dimension), room.x(), room.z(), phase, progress, room.pixels,
                xSpan, ySpan, zSpan);
    }

    /**
     * Runs once per server tick after the world update. Pending entries go first, then at most one
     * resumed room is requeued, then one job gets one bounded step. With N jobs queued, each
     * advances once every N ticks.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        ENTRIES.values().removeIf(PendingEntry::tick);
        resumeNext(event.getServer());
        // Polling removes the job; it returns to the queue only if it is unfinished.
        Job job = JOBS.poll();
        if (job == null) return;
        try {
            long start = System.nanoTime();
            boolean complete = job.step();
            // Claim confirmation and witness observation follow each successful step; a throw from
            // confirmGravityResume ends up in the gravity-failure branch below.
            job.confirmGravityResume();
            job.observeGravityWitness();
            job.room.progress = Math.max(job.room.progress, job.progress());
            long elapsed = System.nanoTime() - start;
            job.maxStep = Math.max(job.maxStep, elapsed);
            // Log on phase changes and every 200 steps.
            if (!job.room.phase.equals(job.loggedPhase) || job.ticks % 200 == 0) {
                job.loggedPhase = job.room.phase;
                LogUtils.getLogger().info("CAPSULE PROGRESS {} target={} phase={} progress={}% chunks={}/{} attempt={}",
                        job.room.structure, job.room.dimension, job.room.phase, job.room.progress,
                        job.room.chunk, job.chunkCount, job.room.attempt);
            }
            // An unfinished job goes back to the tail, so the other jobs get their turn.
            if (!complete) {
                JOBS.add(job);
                return;
            }
            // Tickets are released before the room leaves the generating state.
            job.release();
            // ready copies the phase that finished the job; trimming sets "ready" when it returns
            // true.
            job.room.ready = job.room.phase.equals("ready");
            job.room.generating = false;
            job.data.setDirty();
            if (job.room.ready) notifyReady(job.data, job.room);
            if (!job.room.ready) LogUtils.getLogger().error(
                    "Native capsule job ended before finalization completed: structure={} phase={} trim={}/{} bedrock={}/{}",
                    job.room.structure, job.room.phase, job.room.trimChunk, job.chunkCount,
                    job.room.bedrockChunk, job.chunkCount);
            LogUtils.getLogger().info("CAPSULE NATIVE COMPLETE {}: {} chunks, {} pieces, max callback {} ms",
                    job.room.structure, job.chunkCount, job.start.getPieces().size(), job.maxStep / 1_000_000.0);
        } catch (Exception exception) {
            // A gravity failure recorded in the generation context is taken first; the thrown
            // exception counts only when nothing was recorded.
            CapsuleGravitySupport.IndexBlocked blocked = CapsuleGenerationContext.takeGravityFailure();
            if (blocked == null && exception instanceof CapsuleGravitySupport.IndexBlocked direct) {
                blocked = direct;
            }
            // Any failure of a resumed step is treated as a gravity failure so
            // that it is never replayed.
            if (blocked == null && job.gravityResumeGuard != null) {
                blocked = new CapsuleGravitySupport.IndexBlocked(
                        job.level, job.gravityChunk == null ? job.start.getChunkPos()
                        : job.gravityChunk, false, "resume_step_failed");
            }
            if (blocked != null) {
                job.room.ready = false;
                job.room.generating = false;
                // beforeCallback is accepted only when the blocked exception is the same object
                // this step's preflight threw; verifiedGravityPreflight is reset at every step
                // start. Then no placement ran and the pause is a preflight block; otherwise the
                // partial contents are unknown.
                boolean beforeCallback = blocked.beforeCallback
                        && blocked == job.verifiedGravityPreflight;
                job.room.error = beforeCallback
                        ? "gravity_index_preflight_blocked" : "gravity_index_partial_unknown";
                job.data.setDirty();
                // The cleanup plan lists every ticket still held before any is released, so
                // recovery sees what was outstanding.
                CompoundTag cleanup = job.gravityCleanupPlan();
                try {
                    CapsuleGravityRecovery.begin(event.getServer(), job.room, job.sourceLevel,
                            job.level, blocked, beforeCallback,
                            job.gravityCallback, job.gravityWitness, cleanup);
                } catch (RuntimeException stateError) {
                    LogUtils.getLogger().error(
                            "Cannot record gravity pause {}; recovery disabled",
                            job.room.key(), stateError);
                }
                // The pause is recorded before the tickets are released.
                job.releaseAfterGravityFailure(exception, cleanup);
                try {
                    // finishCleanup receives the same tag that releaseAfterGravityFailure has just
                    // marked entry by entry.
                    CapsuleGravityRecovery.finishCleanup(
                            event.getServer(), job.room.key(), cleanup);
                } catch (RuntimeException stateError) {
                    LogUtils.getLogger().error(
                            "Cannot confirm gravity cleanup {}; recovery disabled",
                            job.room.key(), stateError);
                }
                LogUtils.getLogger().error(
                        "Native capsule {} gravity index paused; phase/cursors/partial contents retained; no automatic replay",
                        job.room.key(), exception);
                return;
            }
            // Keep a failed room in place for inspection and a later retry.
            job.release();
            job.room.error = "failed";
            job.data.setDirty();
            job.room.generating = false;
            // A limit failure replaces the generic failed code with its own code, such as
            // too_large or planning_timeout.
            if (exception instanceof CapsuleLimitException limit) job.room.error = limit.code;
            LogUtils.getLogger().error("Native capsule {} failed; partial instance retained", job.room.key(), exception);
        }
    }

    /**
     * On shutdown each job releases its tickets and cancels planning, and every queue is emptied.
     * Rooms keep generating set in saved data, which started uses to resume them.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        CapsuleGravityRecovery.stopped(event.getServer());
        while (!JOBS.isEmpty()) JOBS.remove().release();
        RESUMING.clear();
        ENTRIES.values().forEach(PendingEntry::release);
        ENTRIES.clear();
    }

    /**
     * On start, rooms saved mid-generation without an error or gravity pause are queued for
     * resumeNext. The queue is cleared first, so a restart does not add a room twice.
     */
    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        CapsuleGravityRecovery.started(event.getServer());
        RESUMING.clear();
        for (CapsuleInstances.Instance room : CapsuleInstances.get(event.getServer()).rooms.values()) {
            if (room.generating && !room.ready && room.error.isEmpty()
                    && !CapsuleGravityRecovery.paused(event.getServer(), room.key())) {
                RESUMING.add(room);
            }
        }
    }

    /**
     * Recreates at most one saved job per tick. A room that changed state since start-up or
     * already has a job is dropped. A room whose owner already has a job goes to the back, so one
     * owner's rooms resume one after another.
     */
    private static void resumeNext(MinecraftServer server) {
        if (RESUMING.isEmpty() || JOBS.size() >= 4) return;
        CapsuleInstances.Instance room = RESUMING.remove();
        if (!room.generating || room.ready || !room.error.isEmpty()
                || CapsuleGravityRecovery.paused(server, room.key())
                || JOBS.stream().anyMatch(job -> job.room.key().equals(room.key()))) return;
        if (JOBS.stream().anyMatch(job -> job.room.owner.equals(room.owner))) {
            RESUMING.addLast(room);
            return;
        }
        ServerLevel capsule = server.getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(room.dimension)));
        ServerLevel source = server.getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(room.sourceDimension)));
        Structure structure = server.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .get(ResourceLocation.parse(room.structure));
        CapsuleInstances data = CapsuleInstances.get(server);
        try {
            // A vanished level, changed source seed or missing structure ends the resume with
            // source_environment_unavailable; a Job constructor failure ends it with failed. The
            // room then stops generating until a new place request.
            if (capsule == null || source == null || source.getSeed() != room.sourceSeed || structure == null) {
                throw new CapsuleLimitException("source_environment_unavailable");
            }
            JOBS.addLast(new Job(data, room, capsule, source, structure));
            LogUtils.getLogger().info("CAPSULE BACKGROUND RESUMED {} phase={} chunk={} piece={}",
                    room.key(), room.phase, room.chunk, room.piece);
        } catch (RuntimeException exception) {
            room.generating = false;
            room.error = exception instanceof CapsuleLimitException limit ? limit.code : "failed";
            data.setDirty();
            LogUtils.getLogger().error("Cannot resume capsule {}", room.key(), exception);
        }
    }

    /**
     * Notifies only while the owner is online; otherwise completionNotified stays false and login
     * sends the notice later.
     */
    private static void notifyReady(CapsuleInstances data, CapsuleInstances.Instance room) {
        if (room.completionNotified || !room.ready) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer owner = server == null ? null : server.getPlayerList().getPlayer(room.owner);
        if (owner != null) notifyReady(data, room, owner);
    }

    /**
     * completionNotified is set and saved before sending, so each room is announced at most once.
     */
    static void notifyReady(CapsuleInstances data, CapsuleInstances.Instance room, ServerPlayer owner) {
        if (!room.ready || room.completionNotified || !room.owner.equals(owner.getUUID())) return;
        room.completionNotified = true;
        data.setDirty();
        CapsuleNetwork.complete(owner, room.structure, room.dimension, room.instanceId);
        sendState(owner, room, null);
    }

    /**
     * On login, every ready and not yet announced room of the player is announced.
     */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CapsuleInstances data = CapsuleInstances.get(player.getServer());
        for (CapsuleInstances.Instance room : data.rooms.values()) {
            if (room.owner.equals(player.getUUID())) notifyReady(data, room, player);
        }
    }

    /** Stepwise planning, cleaning, placement and finalization of a single allocated room. */
    private static final class Job {
        final CapsuleInstances data;
        final CapsuleInstances.Instance room;
        final ServerLevel level;
        final ServerLevel sourceLevel;
        final Structure structure;
        /**
         * Current structure start; null while planning. Placement and checkpoints use it, and
         * every plan move replaces it with a moved copy.
         */
        StructureStart start;
        /**
         * Placement envelope: the start's box, with its floor extended 16 blocks below scattered
         * pieces.
         */
        BoundingBox bounds;
        /**
         * Inclusive chunk range covered by the envelope; placement and bedrock walk it row by row
         * through chunkAt.
         */
        int minChunkX;
        int maxChunkX;
        int minChunkZ;
        int maxChunkZ;
        /**
         * Chunk range of the envelope grown by the reserved margin on X and Z; cleaning walks it.
         */
        int cleanMinChunkX;
        int cleanMaxChunkX;
        int cleanMinChunkZ;
        int cleanMaxChunkZ;
        /**
         * Margin-grown chunk range walked by trimming; describe sets it equal to the cleaning
         * range.
         */
        int trimMinChunkX;
        int trimMaxChunkX;
        int trimMinChunkZ;
        int trimMaxChunkZ;
        /**
         * Number of chunks in the placement range, bounded by MAX_STRUCTURE_CHUNKS.
         */
        long chunkCount;
        /**
         * Preview sample indexes grouped by the packed position of the chunk that holds their
         * column, so sampleChunk reads only the chunk just placed.
         */
        final Map<Long, List<Integer>> mapSamples = new LinkedHashMap<>();
        /**
         * Holds at most one chunk, the one ready() last ticketed, with ticketRadius as its radius.
         */
        final List<ChunkPos> tickets = new ArrayList<>();
        int ticketRadius = 2;
        boolean registered;
        /**
         * Cleared whenever bounds or neighbour geometry change, so step rechecks data.hasClearance
         * once before further work.
         */
        boolean clearanceValidated;
        /**
         * geometryRevision seen by the last refreshProtection; -1 cannot match, so the first check
         * always refreshes.
         */
        long observedGeometry = -1L;
        /**
         * Other rooms whose margin-grown footprints overlap this one. Their columns are never
         * cleared, trimmed or covered with bedrock by this job.
         */
        List<CapsuleInstances.Instance> protectedRooms = List.of();
        boolean startTicket;
        int ticks;
        String loggedPhase = "";
        long maxStep;
        /**
         * Pending planner task; there is at most one across all jobs because of PLANNER_BUSY.
         */
        PlanFuture<StructureStart> planning;
        long planningStarted;
        /**
         * Heap in use when planning began; growth beyond planningMemoryGrowthLimit cancels the
         * plan.
         */
        long planningMemoryBaseline;
        List<StructurePlacement> placements;
        /**
         * Source chunk found near the room's spiral cell in a biome the structure accepts. It is
         * computed once and reused as the search centre for every attempt.
         */
        ChunkPos biomeAnchor;
        /**
         * Anchor of the latest planning attempt, written on the planner thread and read after the
         * future completes.
         */
        ChunkPos plannedAnchor;
        /**
         * Preflight failure thrown during the current step; reset at each step start.
         */
        CapsuleGravitySupport.IndexBlocked verifiedGravityPreflight;
        CapsuleGravityRecovery.Witness gravityWitness;
        /**
         * Chunk last entered for placement, reported with gravity pauses and used for witness
         * observation.
         */
        ChunkPos gravityChunk;
        /**
         * Callback stage at the time of a failure: chunk_preflight, piece or after_place.
         */
        String gravityCallback = "unknown";
        /**
         * Marks a job built by initializeGravityResume, which needs its start ticket and start
         * chunk restored in step.
         */
        boolean gravityResumed;
        /**
         * Recovery claim to validate in the next preflight and complete after that step.
         */
        CapsuleGravityRecovery.ResumeGuard gravityResumeGuard;
        boolean gravityResumeValidated;

        Job(CapsuleInstances data, CapsuleInstances.Instance room, ServerLevel level,
            ServerLevel sourceLevel, Structure structure) {
            this(data, room, level, sourceLevel, structure, false);
        }

        /**
         * For a normal job with a saved plan, the constructor decodes it and brings outdated state
         * up to date. Unfinished meteorite plans below geometry version 1 are migrated and restart
         * from cleaning, and untouched plans are lifted above the build floor. Rooms whose bedrock
         * or trimming predates FINALIZATION_VERSION restart trimming, and old-cleanup rooms
         * restart cleaning. Any room not marked cleaned restarts at cleaning with cursors and
         * pixels reset. An empty plan leaves start null, so the first step plans.
         */
        Job(CapsuleInstances data, CapsuleInstances.Instance room, ServerLevel level,
            ServerLevel sourceLevel, Structure structure, boolean gravityResume) {
            this.data = data;
            this.room = room;
            this.level = level;
            this.sourceLevel = sourceLevel;
            this.structure = structure;
            if (gravityResume) {
                initializeGravityResume();
                return;
            }
            if (!room.plan.isEmpty()) {
                // The plan is decoded with the generation seed, so pieces rebuild as they were
                // generated.
                start = StructureStart.loadStaticStart(serializationContext(),
                        room.plan, generationSeed());
                if (start == null || !start.isValid()) {
                    throw new IllegalStateException("Saved structure plan cannot be restored");
                }
                if (!room.ready && room.geometryVersion < 1 && start.getPieces().stream()
                        .anyMatch(MeteoriteStructurePiece.class::isInstance)) {
                    List<StructurePiece> migrated = start.getPieces().stream()
                            .map(piece -> CapsulePieceGeometry.migrate(piece, room, serializationContext()))
                            .toList();
                    start = new StructureStart(structure, start.getChunkPos(), start.getReferences(),
                            new PiecesContainer(migrated));
                    ensureBedrockSpace();
                    room.geometryVersion = 1;
                    room.phase = "cleaning";
                    room.terrainCleaned = false;
                    room.cleanupEntitiesRemoved = false;
                    room.cleanChunk = 0; room.cleanCursor = 0;
                    room.chunk = room.piece = room.mapCursor = room.previewCursor = room.bedrockChunk = 0;
                    room.bedrockCursor = 0; room.bedrockVersion = 0;
                    room.trimChunk = room.trimPass = 0; room.trimCursor = 0; room.afterPlaced = false;
                    Arrays.fill(room.pixels, 0);
                    checkpoint();
                    LogUtils.getLogger().info(
                            "CAPSULE GEOMETRY MIGRATED {}: unpublished AE2 plan retained and placement restarted",
                            room.key());
                }
                if (room.piece > start.getPieces().size()) room.afterPlaced = true;
                boolean descendedBedrock = false;
                // A plan that has not started cleaning or placing is lifted here. If it moved, the
                // checkpoint after describe saves the lifted plan.
                if (!room.ready && room.phase.equals("planning") && room.chunk == 0
                        && room.piece == 0 && room.cleanChunk == 0
                        && room.cleanCursor == 0 && room.bedrockVersion < FINALIZATION_VERSION) {
                    descendedBedrock = ensureBedrockSpace();
                }
                // Bedrock or trimming from an older finalization version restarts at the first
                // trimming pass; the bedrock layer itself is not laid again.
                if (!room.ready && (room.phase.equals("bedrock") || room.phase.equals("trimming"))
                        && room.bedrockVersion < FINALIZATION_VERSION) {
                    room.phase = "trimming"; room.trimChunk = 0; room.trimCursor = 0;
                    room.trimPass = room.bedrockChunk = 0; room.bedrockCursor = 0;
                    data.setDirty();
                }
                describe();
                if (descendedBedrock) checkpoint();
                // A ready room finalized by an older version goes back to trimming. terrainCleaned
                // is set so the check below does not send it back to cleaning.
                if (room.ready && room.bedrockVersion < FINALIZATION_VERSION) {
                    room.ready = false; room.phase = "trimming";
                    room.trimChunk = room.trimPass = 0; room.trimCursor = 0;
                    room.terrainCleaned = true; data.setDirty();
                }
                if (!room.ready && room.phase.equals("cleaning")
                        && room.cleanupVersion < CLEANUP_VERSION) {
                    room.cleanChunk = 0; room.cleanCursor = 0; room.cleanupEntitiesRemoved = false;
                    data.setDirty();
                }
                // Any room not marked cleaned and not already cleaning restarts cleaning with
                // every later cursor reset, so placement begins only on cleaned terrain.
                if (!room.terrainCleaned && !room.ready && !room.phase.equals("cleaning")) {
                    room.phase = "cleaning"; room.cleanChunk = 0; room.cleanCursor = 0;
                    room.cleanupEntitiesRemoved = false;
                    room.chunk = room.piece = room.mapCursor = room.previewCursor = room.bedrockChunk = 0;
                    room.bedrockCursor = 0; room.afterPlaced = false;
                    Arrays.fill(room.pixels, 0);
                    data.setDirty();
                }
            }
        }

        /**
         * Rebuilds a job for a paused placement without changing saved state. The room must be
         * mid-placement with current geometry and cleanup versions, and the plan must decode and
         * re-encode to the same hash. The start registered in the loaded start chunk must hash the
         * same and becomes the job's start. The envelope must equal the saved bounds and pass the
         * limits, and every cursor must be in range; any mismatch throws.
         */
        private void initializeGravityResume() {
            if (room.ready || room.generating || !room.phase.equals("placing")
                    || room.plan.isEmpty() || !room.terrainCleaned || !room.boundsKnown
                    || room.geometryVersion != 1 || room.cleanupVersion != CLEANUP_VERSION) {
                throw new IllegalStateException("Saved callback is not a current write-before placement");
            }
            // The plan is decoded from a copy and must re-encode to an identical hash, so decoding
            // alone must not change its contents.
            start = StructureStart.loadStaticStart(serializationContext(),
                    room.plan.copy(), generationSeed());
            if (start == null || !start.isValid() || start.getStructure() != structure
                    || !CapsuleGravityFingerprint.hash(room.plan).equals(CapsuleGravityFingerprint.hash(
                    start.createTag(serializationContext(), start.getChunkPos())))) {
                throw new IllegalStateException("Strict plan reconstruction changed its contents");
            }
            LevelChunk loaded = level.getChunkSource()
                    .getChunkNow(start.getChunkPos().x, start.getChunkPos().z);
            StructureStart registeredStart = loaded == null ? null : loaded.getStartForStructure(structure);
            if (registeredStart == null || !registeredStart.isValid() || registeredStart.getStructure() != structure
                    || !CapsuleGravityFingerprint.hash(room.plan).equals(CapsuleGravityFingerprint.hash(
                    registeredStart.createTag(serializationContext(), registeredStart.getChunkPos())))) {
                throw new IllegalStateException("Registered start unavailable or changed; no re-registration allowed");
            }
            // The registered object is kept, so confirmGravityResume can compare by identity.
            start = registeredStart;
            bounds = placementEnvelope();
            if (room.minX != bounds.minX() || room.maxX != bounds.maxX()
                    || room.minY != bounds.minY() || room.maxY != bounds.maxY()
                    || room.minZ != bounds.minZ() || room.maxZ != bounds.maxZ()
                    || bounds.getXSpan() <= 0 || bounds.getZSpan() <= 0 || bounds.getYSpan() <= 0
                    || bounds.getXSpan() > MAX_STRUCTURE_AXIS || bounds.getZSpan() > MAX_STRUCTURE_AXIS
                    || (long) bounds.getXSpan() * bounds.getZSpan() > MAX_STRUCTURE_XZ_AREA
                    || (long) bounds.getXSpan() * bounds.getZSpan() * bounds.getYSpan() > MAX_STRUCTURE_VOLUME
                    || bounds.minY() <= level.getMinBuildHeight()
                    || bounds.maxY() >= level.getMaxBuildHeight()
                    || !level.getWorldBorder().isWithinBounds(
                    new BlockPos(bounds.minX(), bounds.minY(), bounds.minZ()))
                    || !level.getWorldBorder().isWithinBounds(
                    new BlockPos(bounds.maxX(), bounds.maxY(), bounds.maxZ()))
                    || start.getPieces().size() > MAX_STRUCTURE_PIECES) {
                throw new IllegalStateException("Strict placement envelope changed");
            }
            minChunkX = bounds.minX() >> 4; maxChunkX = bounds.maxX() >> 4;
            minChunkZ = bounds.minZ() >> 4; maxChunkZ = bounds.maxZ() >> 4;
            cleanMinChunkX = trimMinChunkX = bounds.minX() - CapsuleInstances.reservedMargin() >> 4;
            cleanMaxChunkX = trimMaxChunkX = bounds.maxX() + CapsuleInstances.reservedMargin() >> 4;
            cleanMinChunkZ = trimMinChunkZ = bounds.minZ() - CapsuleInstances.reservedMargin() >> 4;
            cleanMaxChunkZ = trimMaxChunkZ = bounds.maxZ() + CapsuleInstances.reservedMargin() >> 4;
            chunkCount = ((long) maxChunkX - minChunkX + 1L) * ((long) maxChunkZ - minChunkZ + 1L);
            // room.chunk must be below chunkCount, because only the placement phase is resumed;
            // afterPlaced requires the piece cursor to be at the end of the piece list.
            if (chunkCount <= 0 || chunkCount > MAX_STRUCTURE_CHUNKS || room.chunk < 0
                    || room.chunk >= chunkCount || room.piece < 0 || room.piece > start.getPieces().size()
                    || (room.afterPlaced && room.piece != start.getPieces().size())
                    || room.mapCursor < 0 || room.mapCursor > 64 * 64
                    || room.previewCursor < 0 || room.previewCursor > 64 * 64) {
                throw new IllegalStateException("Strict callback cursor is invalid");
            }
            // Preview samples are regrouped by chunk exactly as describe does.
            for (int index = 0; index < 64 * 64; index++) {
                int x = sampleX(index), z = sampleZ(index);
                mapSamples.computeIfAbsent(ChunkPos.asLong(x >> 4, z >> 4),
                        ignored -> new ArrayList<>()).add(index);
            }
            // registered skips registering the start again. gravityResumed makes step add the
            // start ticket and wait until the start chunk is loaded.
            refreshProtection(); registered = true; gravityResumed = true;
        }

        void observeGravityWitness() {
            // Only meteorite rooms with a current chunk are observed, and a null observation keeps
            // the previous witness.
            if (gravityChunk == null || !"ae2:meteorite".equals(room.structure)) return;
            CapsuleGravityRecovery.Witness current =
                    CapsuleGravityRecovery.observe(level, gravityChunk);
            if (current != null) gravityWitness = current;
        }

        /**
         * Runs after a step, but only once preflight has validated the claim. The registered start
         * must still be this job's start object. The chunk is then marked unsaved so it gets
         * written, the claim is completed, and the guard is dropped so this happens once.
         */
        void confirmGravityResume() {
            if (gravityResumeGuard == null || !gravityResumeValidated) return;
            LevelChunk current = level.getChunkSource().getChunkNow(
                    start.getChunkPos().x, start.getChunkPos().z);
            if (current == null || current.getStartForStructure(structure) != start) {
                throw new CapsuleGravitySupport.IndexBlocked(
                        level, gravityChunk, false, "registered_start_changed_after_callback");
            }
            current.setUnsaved(true);
            CapsuleGravityRecovery.completeClaim(
                    level.getServer(), room.key(), gravityResumeGuard);
            gravityResumeGuard = null;
        }

        /**
         * Maps the phase to an overall percentage: cleaning 0–25, placing 25–65, bedrock 65–70,
         * trimming 70–99; sendState reports 100 only once ready. Example: placing chunk 3 of 10
         * with piece cursor 5 of 20 gives 25 + (int) (40 × 3.25 / 10) = 38.
         */
        int progress() {
            if (start == null) return 0;
            if (room.phase.equals("cleaning")) return percent(0, 25, room.cleanChunk, cleanChunkCount());
            if (room.phase.equals("bedrock")) return percent(65, 5, room.bedrockChunk, chunkCount);
            // Trimming counts every pass. With a 5 × 4 chunk range and 8 passes, pass 2 chunk 5
            // gives 70 + (int) (29 × 45 / 160) = 78.
            if (room.phase.equals("trimming")) {
                long xSpan = (long) trimMaxChunkX - trimMinChunkX + 1;
                long trimChunks = xSpan * ((long) trimMaxChunkZ - trimMinChunkZ + 1);
                return percent(70, 29, (long) room.trimPass * trimChunks + room.trimChunk,
                        trimPasses() * trimChunks);
            }
            double piecesInChunk = start.getPieces().isEmpty() ? 0.0
                    : Math.min(1.0, room.piece / (double) start.getPieces().size());
            return percent(25, 40, room.chunk + piecesInChunk, chunkCount);
        }

        /**
         * Clamps the fraction to 0–1 and treats a zero denominator as 1, so an empty phase reports
         * its offset.
         */
        private static int percent(int offset, int span, double numerator, long denominator) {
            return offset + (int) (span * Math.clamp(
                    numerator / Math.max(1L, denominator), 0.0, 1.0));
        }

        /**
         * Recomputes bounds and every derived range from the current start, and validates them.
         * Spans must be positive and within the axis, height and area caps, both corners inside
         * the world border, the volume within MAX_STRUCTURE_VOLUME, and the floor not below the
         * build floor. A footprint change is reported through data.geometryChanged. Every move of
         * the plan is followed by a call here.
         */
        void describe() {
            bounds = placementEnvelope();
            clearanceValidated = false;
            long xSpan = bounds.getXSpan(), ySpan = bounds.getYSpan(), zSpan = bounds.getZSpan();
            if (xSpan <= 0 || ySpan <= 0 || zSpan <= 0
                    || xSpan > MAX_STRUCTURE_AXIS || zSpan > MAX_STRUCTURE_AXIS
                    || ySpan > level.getHeight()
                    || xSpan * zSpan > MAX_STRUCTURE_XZ_AREA
                    || start.getPieces().size() > MAX_STRUCTURE_PIECES
                    || !level.getWorldBorder().isWithinBounds(new BlockPos(bounds.minX(), bounds.minY(), bounds.minZ()))
                    || !level.getWorldBorder().isWithinBounds(new BlockPos(bounds.maxX(), bounds.maxY(), bounds.maxZ()))) {
                throw new CapsuleLimitException("too_large");
            }
            // Spans are longs, so the volume product cannot overflow.
            long volume = xSpan * ySpan * zSpan;
            if (volume <= 0 || volume > MAX_STRUCTURE_VOLUME) throw new CapsuleLimitException("too_large");
            if (bounds.minY() < level.getMinBuildHeight()) throw new CapsuleLimitException("below_world");

            if (!room.boundsKnown || room.minX != bounds.minX() || room.maxX != bounds.maxX()
                    || room.minZ != bounds.minZ() || room.maxZ != bounds.maxZ()) data.geometryChanged();
            room.minX = bounds.minX(); room.minY = bounds.minY(); room.minZ = bounds.minZ();
            room.maxX = bounds.maxX(); room.maxY = bounds.maxY(); room.maxZ = bounds.maxZ();
            minChunkX = bounds.minX() >> 4; maxChunkX = bounds.maxX() >> 4;
            minChunkZ = bounds.minZ() >> 4; maxChunkZ = bounds.maxZ() >> 4;
            // Cleaning and trimming ranges add the reserved margin on X and Z before converting to
            // chunks, so they can reach beyond the placement range.
            cleanMinChunkX = bounds.minX() - CapsuleInstances.reservedMargin() >> 4;
            cleanMaxChunkX = bounds.maxX() + CapsuleInstances.reservedMargin() >> 4;
            cleanMinChunkZ = bounds.minZ() - CapsuleInstances.reservedMargin() >> 4;
            cleanMaxChunkZ = bounds.maxZ() + CapsuleInstances.reservedMargin() >> 4;
            trimMinChunkX = bounds.minX() - CapsuleInstances.reservedMargin() >> 4;
            trimMaxChunkX = bounds.maxX() + CapsuleInstances.reservedMargin() >> 4;
            trimMinChunkZ = bounds.minZ() - CapsuleInstances.reservedMargin() >> 4;
            trimMaxChunkZ = bounds.maxZ() + CapsuleInstances.reservedMargin() >> 4;
            room.boundsKnown = true;
            refreshProtection();
            // The placement count uses only the range without margin. Example: blocks 0–40 on X
            // and 0–15 on Z span chunks 0–2 by 0–0, so chunkCount is 3.
            chunkCount = ((long) maxChunkX - minChunkX + 1L) * ((long) maxChunkZ - minChunkZ + 1L);
            if (chunkCount <= 0 || chunkCount > MAX_STRUCTURE_CHUNKS) throw new CapsuleLimitException("too_large");
            mapSamples.clear();
            // The preview is a fixed 64 × 64 grid; each sample index is filed under the chunk that
            // contains its column.
            for (int index = 0; index < 64 * 64; index++) {
                int x = sampleX(index);
                int z = sampleZ(index);
                mapSamples.computeIfAbsent(ChunkPos.asLong(x >> 4, z >> 4), ignored -> new ArrayList<>()).add(index);
            }
        }

        /**
         * Plans in two stages across steps and always returns false. With no task running, it
         * takes and saves the next attempt number, so a retry after a restart moves on, and
         * submits generation to the planner. Later calls watch heap growth and the time limit
         * until the future finishes. A finished plan is moved to the room's origin, lifted,
         * measured, relocated or snapped if needed, and then the room enters cleaning.
         */
        boolean plan() {
            if (planning == null) {
                // Another job's planning holds the thread; the next tick tries again without
                // spending an attempt.
                if (PLANNER_BUSY.get()) return false;
                ChunkGenerator generator = sourceLevel.getChunkSource().getGenerator();
                // 1024 attempts are allowed in total; sourceAnchor spreads attempt numbers over
                // placements and spiral cells.
                int attempt = room.attempt++;
                if (attempt >= 1024) throw new IllegalStateException("No matching biome/generation point in the reserved region");
                if (placements == null) {
                    Holder.Reference<Structure> entry = sourceLevel.registryAccess()
                            .registryOrThrow(Registries.STRUCTURE)
                            .getHolderOrThrow(ResourceKey.create(Registries.STRUCTURE, ResourceLocation.parse(room.structure)));
                    placements = List.copyOf(sourceLevel.getChunkSource()
                            .getGeneratorState().getPlacementsForStructure(entry));
                }
                // Claim the global planner slot on the server thread before any
                // fallible handoff. A successful submit transfers ownership to the
                // PlanFuture, which releases it after running.
                if (!PLANNER_BUSY.compareAndSet(false, true)) return false;
                planningStarted = System.nanoTime();
                planningMemoryBaseline = usedMemory();
                try {
                    planning = new PlanFuture<>(() -> {
                        // Runs on the planner thread. plannedAnchor is read by the server thread
                        // only after get() returns, which makes the write visible.
                        room.planningOffThread = true;
                        ChunkPos anchor = sourceAnchor(attempt);
                        // No structure chunk for this attempt; the invalid start makes the server
                        // side discard it and try the next attempt.
                        if (anchor == null) return StructureStart.INVALID_START;
                        plannedAnchor = anchor;
                        StructureStart candidate = structure.generate(sourceLevel.registryAccess(), generator,
                                generator.getBiomeSource(), sourceLevel.getChunkSource().randomState(),
                                sourceLevel.getStructureManager(), generationSeed(), anchor, 0, sourceLevel,
                                structure.biomes()::contains);
                        return candidate == null || !candidate.isValid() ? candidate
                                : anchorScatteredPieces(candidate);
                    });
                    PLANNER.execute(planning);
                } catch (RuntimeException error) {
                    PLANNER_BUSY.set(false);
                    planning = null;
                    throw error;
                }
                data.setDirty();
                return false;
            }
            if (!planning.isDone()) {
                long elapsed = System.nanoTime() - planningStarted;
                // Growth is measured on the whole heap against the baseline taken at submission.
                // Exceeding the limit, or five minutes, cancels the task with interruption and
                // fails the room.
                long memoryUse = Math.max(0L, usedMemory() - planningMemoryBaseline);
                if (memoryUse > planningMemoryGrowthLimit()) {
                    LogUtils.getLogger().error(
                            "Native capsule planning grew heap usage by {} MiB for {}; request rejected",
                            memoryUse / (1024L * 1024L), room.structure);
                    planning.cancel(true); planning = null;
                    throw new CapsuleLimitException("planning_memory");
                }
                if (elapsed > PLAN_TIMEOUT_NANOS) {
                    LogUtils.getLogger().error(
                            "Native capsule planning exceeded {} seconds for {}; request rejected without blocking the server",
                            PLAN_TIMEOUT_NANOS / 1_000_000_000L, room.structure);
                    planning.cancel(true); planning = null;
                    throw new CapsuleLimitException("planning_timeout");
                }
                return false;
            }
            try {
                start = planning.get();
            } catch (CancellationException error) {
                throw new CapsuleLimitException("planning_timeout");
            } catch (InterruptedException error) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Native capsule planning interrupted", error);
            } catch (ExecutionException error) {
                Throwable cause = error.getCause();
                // Unchecked failures from the task are rethrown as they are; checked ones are
                // wrapped.
                if (cause instanceof RuntimeException runtime) throw runtime;
                throw new IllegalStateException("Native capsule planning failed", cause);
            } finally {
                // planning is cleared on every path, so the next step never reads a consumed
                // future.
                planning = null;
            }
            if (start == null || !start.isValid()) { start = null; return false; }
            // The start moves so its chunk origin lands on the room's chunk-aligned origin. The
            // negated shift is stored so biome filling can map room coordinates back to the
            // source.
            int shiftX = (room.x() >> 4 << 4) - start.getChunkPos().getMinBlockX();
            int shiftZ = (room.z() >> 4 << 4) - start.getChunkPos().getMinBlockZ();
            room.sourceOffsetX = -shiftX; room.sourceOffsetZ = -shiftZ; room.sourceOffsetY = 0;
            room.sourceCoordinates = true;
            // The source biome is sampled in quart coordinates (block >> 2) at the anchor chunk's
            // middle column and the start box's centre height; an unregistered biome gives an
            // empty string.
            room.sourceBiome = sourceLevel.getChunkSource().getGenerator().getBiomeSource().getNoiseBiome(
                    plannedAnchor.getMiddleBlockX() >> 2, start.getBoundingBox().getCenter().getY() >> 2,
                    plannedAnchor.getMiddleBlockZ() >> 2, sourceLevel.getChunkSource().randomState().sampler())
                    .unwrapKey().map(key -> key.location().toString()).orElse("");
            movePlan(shiftX, 0, shiftZ);
            room.geometryVersion = 1;
            ensureBedrockSpace();
            describe();
            // A plan whose envelope reaches 8192 or more blocks from the room origin on any side
            // is discarded, and the next attempt runs.
            if (bounds.minX() < room.x() - 8192 || bounds.maxX() >= room.x() + 8192
                    || bounds.minZ() < room.z() - 8192
                    || bounds.maxZ() >= room.z() + 8192) {
                start = null;
                return false;
            }
            // Allows up to eight relocations. Each one moves the room to an adjacent slot and
            // discards the plan, so planning restarts there from attempt 0.
            if (data.needsRelocation(room)) {
                if (++room.relocations > 8) throw new CapsuleLimitException("allocation_conflict");
                data.relocateAdjacent(room);
                room.boundsKnown = false; room.plan = new CompoundTag(); room.phase = "planning";
                room.terrainCleaned = false; room.cleanupEntitiesRemoved = false;
                room.attempt = 0; start = null; bounds = null;
                data.setDirty();
                return false;
            }
            // As in installVariant, a snap shift moves the plan and adjusts the source offsets by
            // the same amount, then bounds are recomputed.
            int[] safe = data.snapBesideExisting(room);
            if (safe[0] != 0 || safe[1] != 0) {
                int moveX = safe[0], moveZ = safe[1];
                movePlan(moveX, 0, moveZ);
                room.sourceOffsetX -= moveX; room.sourceOffsetZ -= moveZ;
                if (start == null || !start.isValid()) throw new IllegalStateException("Could not shift adjacent native structure plan");
                describe();
            }
            // Planning ends by saving the moved plan and entering cleaning with fresh cursors.
            room.phase = "cleaning"; room.terrainCleaned = false;
            room.cleanupEntitiesRemoved = false;
            room.cleanCursor = 0; room.cleanChunk = 0; room.bedrockCursor = 0; room.bedrockChunk = 0;
            checkpoint();
            return false;
        }

        /**
         * Picks the source chunk for an attempt: attempt % placements selects the rule and attempt
         * / placements the spiral cell. With two placements, attempt 5 uses placement 1 and spiral
         * sample 2, offset (1, 1). Random spread snaps the anchor to its spacing grid, steps whole
         * cells and takes that cell's potential chunk. Concentric rings take position attempt /
         * placements; other rules use the offset directly. A chunk that is not a structure chunk
         * for its rule gives null.
         */
        private ChunkPos sourceAnchor(int attempt) {
            if (biomeAnchor == null) biomeAnchor = findBiomeAnchor();
            int placementCount = Math.max(1, placements.size());
            int[] local = spiralOffset(attempt / placementCount);
            // Without placements the spiral steps 16 chunks per cell around the anchor, and the
            // result is not checked against any rule.
            if (placements.isEmpty()) {
                return new ChunkPos(biomeAnchor.x + local[0] * 16, biomeAnchor.z + local[1] * 16);
            }
            StructurePlacement placement = placements.get(attempt % placementCount);
            ChunkGeneratorStructureState state = sourceLevel.getChunkSource().getGeneratorState();
            ChunkPos proposed;
            if (placement instanceof RandomSpreadStructurePlacement random) {
                int spacing = random.spacing();
                // Example: anchor chunk x = -5 with spacing 32 gives floorDiv(-5, 32) = -1, and
                // spiral offset 1 makes the cell origin chunk 0.
                proposed = random.getPotentialStructureChunk(generationSeed(),
                        (Math.floorDiv(biomeAnchor.x, spacing) + local[0]) * spacing,
                        (Math.floorDiv(biomeAnchor.z, spacing) + local[1]) * spacing);
            } else if (placement instanceof ConcentricRingsStructurePlacement rings) {
                List<ChunkPos> ring = state.getRingPositionsFor(rings);
                int ringIndex = attempt / placementCount;
                // Once the ring positions run out, later attempts for this placement give null.
                if (ring == null || ringIndex >= ring.size()) return null;
                proposed = ring.get(ringIndex);
            } else {
                proposed = new ChunkPos(biomeAnchor.x + local[0], biomeAnchor.z + local[1]);
            }
            return placement.isStructureChunk(state, proposed.x, proposed.z) ? proposed : null;
        }

        /**
         * Starts from the room origin plus a spiral step of 16 blocks per cell, chosen by
         * instanceId, so sibling rooms search from different points. It looks within 4096 blocks
         * for the closest biome the structure accepts, sampling every 64 blocks horizontally and
         * vertically. If nothing is found or the lookup throws, it falls back to the chunk of the
         * start point.
         */
        private ChunkPos findBiomeAnchor() {
            int[] offset = spiralOffset(room.instanceId);
            int x = room.x() + offset[0] * 16;
            int z = room.z() + offset[1] * 16;
            try {
                BiomeSource source = sourceLevel.getChunkSource().getGenerator().getBiomeSource();
                Climate.Sampler sampler = sourceLevel.getChunkSource().randomState().sampler();
                Pair<BlockPos, Holder<Biome>> hit = source.findClosestBiome3d(new BlockPos(x, sourceLevel.getSeaLevel(), z),
                        4096, 64, 64, structure.biomes()::contains, sampler, sourceLevel);
                if (hit != null) return new ChunkPos(hit.getFirst().getX() >> 4, hit.getFirst().getZ() >> 4);
            } catch (RuntimeException exception) {
                LogUtils.getLogger().debug("Source biome lookup failed for {}; using bounded native spiral", room.structure, exception);
            }
            return new ChunkPos(x >> 4, z >> 4);
        }

        /**
         * Rebuilds the start with every piece moved by the delta, keeping its references. A purely
         * vertical move keeps the chunk position, since only X and Z feed it.
         */
        private void movePlan(int deltaX, int deltaY, int deltaZ) {
            ChunkPos previous = start.getChunkPos();
            List<StructurePiece> moved = start.getPieces().stream()
                    .map(piece -> CapsulePieceGeometry.move(
                            piece, deltaX, deltaY, deltaZ, serializationContext())).toList();
            start = new StructureStart(structure, new ChunkPos(previous.getMinBlockX() + deltaX >> 4,
                    previous.getMinBlockZ() + deltaZ >> 4), start.getReferences(), new PiecesContainer(moved));
        }

        /**
         * Sets ground-level scattered pieces onto the source terrain before serialization. Each
         * scattered piece with a negative saved HPos gets its height from the generator's base
         * height over every column of its box: the minimum for desert pyramids, otherwise the
         * average. A desert pyramid sinks 0 to 2 further blocks from a random seeded by generation
         * seed and box centre, so the drop repeats. The piece is moved and retagged, and the whole
         * start is decoded again.
         */
        private StructureStart anchorScatteredPieces(StructureStart candidate) {
            if (candidate.getPieces().stream().noneMatch(ScatteredFeaturePiece.class::isInstance)) return candidate;
            boolean anchored = false;
            CompoundTag plan = candidate.createTag(serializationContext(), candidate.getChunkPos());
            // Children entries are written in piece order, so their index matches the piece list.
            ListTag children = plan.getList("Children", CompoundTag.TAG_COMPOUND);
            for (int index = 0; index < candidate.getPieces().size(); index++) {
                // The interrupt checks let a cancelled planning task stop inside these loops by
                // throwing CancellationException.
                if (Thread.currentThread().isInterrupted()) throw new CancellationException();
                StructurePiece piece = candidate.getPieces().get(index);
                if (!(piece instanceof ScatteredFeaturePiece) || children.getCompound(index)
                        .getInt("HPos") >= 0) continue;
                BoundingBox box = piece.getBoundingBox();
                boolean desert = piece instanceof DesertPyramidPiece;
                // A desert height starts at Integer.MAX_VALUE for a minimum; other pieces start at
                // 0 for a sum.
                int height = desert ? Integer.MAX_VALUE : 0;
                int samples = 0;
                for (int x = box.minX(); x <= box.maxX(); x++) for (int z = box.minZ();
                        z <= box.maxZ(); z++) {
                    if (Thread.currentThread().isInterrupted()) throw new CancellationException();
                    int surface = sourceLevel.getChunkSource().getGenerator().getBaseHeight(x, z,
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sourceLevel,
                            sourceLevel.getChunkSource().randomState());
                    if (desert) {
                        height = Math.min(height, surface);
                    } else {
                        height += surface;
                    }
                    samples++;
                }
                if (!desert) {
                    // Example: surface heights 64, 66 and 68 average to 66; for a desert pyramid
                    // the same columns give 64.
                    height /= Math.max(1, samples);
                }
                int drop = desert ? RandomSource.create(
                        generationSeed() ^ box.getCenter().asLong()).nextInt(3) : 0;
                // The piece floor moves to height minus drop; for example, box floor 70, height 64
                // and drop 2 move it by -8.
                piece.move(0, height - drop - box.minY(), 0);
                CompoundTag edited = piece.createTag(serializationContext());
                edited.putInt("HPos", height);
                edited.putBoolean("useless_stretcher_ground_anchor", true);
                children.set(index, edited);
                anchored = true;
            }
            if (!anchored) return candidate;
            StructureStart anchoredStart = StructureStart.loadStaticStart(
                    serializationContext(), plan, generationSeed());
            if (anchoredStart == null || !anchoredStart.isValid()) {
                throw new IllegalStateException("Ground-anchored native plan could not be restored");
            }
            return anchoredStart;
        }

        /**
         * Returns the start box with its floor lowered to 16 blocks below the lowest scattered
         * piece, matching the 16 layers that trimming keeps under those pieces.
         */
        private BoundingBox placementEnvelope() {
            BoundingBox box = start.getBoundingBox();
            int minY = box.minY();
            for (StructurePiece piece : start.getPieces()) {
                if (piece instanceof ScatteredFeaturePiece) {
                    // Reserve sixteen blocks below ground-anchored scattered pieces.
                    minY = Math.min(minY, piece.getBoundingBox().minY() - 16);
                }
            }
            return new BoundingBox(box.minX(), minY, box.minZ(), box.maxX(), box.maxY(), box.maxZ());
        }

        /**
         * Lifts the plan so the envelope floor is at least one block above the build floor,
         * leaving space for the bedrock layer. Example: build floor -64 and envelope floor -70
         * give a shift of -64 + 1 + 70 = 7, moving the floor to -63. sourceOffsetY drops by the
         * same lift, so biome mapping still reads the original heights. A plan that is too tall,
         * or has no pieces, fails as too_large.
         */
        private boolean ensureBedrockSpace() {
            if (start.getPieces().isEmpty()) throw new CapsuleLimitException("too_large");
            BoundingBox occupied = placementEnvelope();
            long shift = Math.max(0L, level.getMinBuildHeight() + 1L - occupied.minY());
            if (shift > Integer.MAX_VALUE || occupied.maxY() + shift >= level.getMaxBuildHeight()) {
                throw new CapsuleLimitException("too_large");
            }
            if (shift == 0) return false;
            int lift = (int) shift;
            movePlan(0, lift, 0);
            if (room.sourceCoordinates) room.sourceOffsetY -= lift;
            return true;
        }

        boolean ready(ChunkPos chunk) {
            return ready(chunk, true);
        }

        /**
         * Keeps one region ticket on the requested chunk, replacing the old one when the chunk or
         * radius differs. The full form asks for radius 2 and waits until the chunk and its eight
         * neighbours are loaded; the narrow form asks for radius 0 and waits only for the chunk.
         * Both also wait for entities, and false just means trying again next step.
         */
        boolean ready(ChunkPos chunk, boolean fullNeighborhood) {
            int requestedRadius = fullNeighborhood ? 2 : 0;
            if (tickets.isEmpty() || !tickets.getFirst().equals(chunk)
                    || ticketRadius != requestedRadius) {
                releaseCurrent();
                tickets.add(chunk); ticketRadius = requestedRadius;
                level.getChunkSource().addRegionTicket(TICKET, chunk, requestedRadius, chunk);
            }
            int radius = fullNeighborhood ? 1 : 0;
            for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
                if (level.getChunkSource().getChunkNow(chunk.x + dx, chunk.z + dz) == null) return false;
            }
            return level.areEntitiesLoaded(chunk.toLong());
        }

        /**
         * Advances the job by one bounded unit of work and returns true only when trimming
         * finishes. Phases run in the order planning, cleaning, placing, bedrock, trimming.
         * Placing first registers the start. Then each chunk takes one piece callback per step,
         * then its after-place callback, then preview sampling, before the chunk cursor moves on.
         */
        boolean step() {
            verifiedGravityPreflight = null;
            // The step counter is not saved, so it counts steps since this job object was built.
            if (++ticks > MAX_GENERATION_TICKS) throw new CapsuleLimitException("timeout");
            long deadline = System.nanoTime() + STEP_BUDGET_NANOS;
            if (start == null) return plan();
            // A resumed job skipped the registration branch below, so the start ticket is added
            // here and the step waits for the start chunk.
            if (gravityResumed && !startTicket) {
                startTicket = true;
                level.getChunkSource().addRegionTicket(START_TICKET, start.getChunkPos(), 0, start.getChunkPos());
            }
            if (gravityResumed && level.getChunkSource().getChunkNow(start.getChunkPos().x, start.getChunkPos().z) == null) {
                return false;
            }
            // Another room's geometry changed, so the protected rooms are recomputed and clearance
            // is checked again.
            if (observedGeometry != data.geometryRevision) {
                refreshProtection(); clearanceValidated = false;
            }
            if (!clearanceValidated) {
                if (!data.hasClearance(room)) throw new CapsuleLimitException("allocation_conflict");
                clearanceValidated = true;
            }
            if (room.phase.equals("cleaning")) return clean(deadline);
            if (room.phase.equals("trimming")) return trim(deadline);
            if (room.phase.equals("bedrock")) return bedrock(deadline);
            // Registration waits for the start chunk and its neighbours, stores the start on that
            // chunk, and rechecks POI sections in the start's box; placement begins on the next
            // step.
            if (!registered) {
                if (!startTicket) {
                    startTicket = true;
                    level.getChunkSource().addRegionTicket(START_TICKET, start.getChunkPos(), 0, start.getChunkPos());
                }
                if (!ready(start.getChunkPos())) return false;
                level.getChunk(start.getChunkPos().x, start.getChunkPos().z).setStartForStructure(structure, start);
                refreshPoiSections(start.getBoundingBox());
                registered = true; room.phase = "placing"; data.setDirty();
                return false;
            }
            if (room.chunk < chunkCount) {
                ChunkPos chunk = chunkAt(room.chunk);
                if (!ready(chunk)) return false;
                gravityChunk = chunk;
                // Meteorite rooms run the gravity-index preflight on each placement step. On a
                // resumed job it also checks the registered start and plan hash and validates the
                // recovery claim. Any IndexBlocked thrown here is remembered, so tick can tell a
                // preflight block from a failure after callbacks.
                if ("ae2:meteorite".equals(room.structure)
                        && CapsuleGravitySupport.eligible(level)) {
                    gravityCallback = "chunk_preflight";
                    try {
                        CapsuleGravitySupport.preflightCallback(level, chunk);
                        if (gravityResumeGuard != null) {
                            LevelChunk current = level.getChunkSource().getChunkNow(
                                    start.getChunkPos().x, start.getChunkPos().z);
                            if (current == null || current.getStartForStructure(structure) != start
                                    || !CapsuleGravityFingerprint.hash(room.plan).equals(
                                    CapsuleGravityFingerprint.hash(start.createTag(
                                            serializationContext(), start.getChunkPos())))) {
                                throw new CapsuleGravitySupport.IndexBlocked(
                                        level, chunk, true, "registered_start_changed");
                            }
                            CapsuleGravityRecovery.validateClaim(
                                    level.getServer(), room, level, chunk, gravityResumeGuard);
                            gravityResumeValidated = true;
                        }
                    } catch (CapsuleGravitySupport.IndexBlocked blocked) {
                        verifiedGravityPreflight = blocked;
                        throw blocked;
                    }
                }
                LevelChunk target = level.getChunk(chunk.x, chunk.z);
                // Biomes are filled on the first step of each chunk. Noise coordinates are quarter
                // blocks: quart x becomes block x << 2, the source offset moves it into source
                // space, and floorDiv by 4 returns to quarts. Example: quart 10 with offset -336
                // is block 40 - 336 = -296, which is source quart -74.
                if (room.piece == 0 && !room.afterPlaced && room.sourceCoordinates) {
                    BiomeSource sourceBiomes = sourceLevel.getChunkSource().getGenerator().getBiomeSource();
                    Climate.Sampler sampler = sourceLevel.getChunkSource().randomState().sampler();
                    target.fillBiomesFromNoise((x, y, z, ignored) -> sourceBiomes.getNoiseBiome(
                            Math.floorDiv((x << 2) + room.sourceOffsetX, 4),
                            Math.floorDiv((y << 2) + room.sourceOffsetY, 4),
                            Math.floorDiv((z << 2) + room.sourceOffsetZ, 4), sampler), sampler);
                    target.setUnsaved(true);
                    // Clients receive the new biomes for this chunk right away.
                    level.getChunkSource().chunkMap.resendBiomesForChunks(List.of(target));
                }
                // The chunk references the start, so structure lookups at its positions find it;
                // the trimming check uses such a lookup.
                target.addReferenceForStructure(structure, start.getChunkPos().toLong());
                refreshPoiSections(new BoundingBox(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ(),
                        chunk.getMaxBlockX(), level.getMaxBuildHeight() - 1, chunk.getMaxBlockZ()));

                BoundingBox area = new BoundingBox(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ(),
                        chunk.getMaxBlockX(), level.getMaxBuildHeight() - 1, chunk.getMaxBlockZ());
                List<StructurePiece> pieces = start.getPieces();
                while (room.piece < pieces.size() && !pieces.get(room.piece).getBoundingBox().intersects(area)) room.piece++;
                // The random depends on seed, chunk and piece cursor, so a piece replayed after a
                // restart gets the same sequence.
                RandomSource random = RandomSource.create(generationSeed() ^ chunk.toLong() ^ room.piece);
                if (room.piece < pieces.size()) {
                    gravityCallback = "piece";
                    // The first piece's box centre at its floor is passed as the reference
                    // position for every callback.
                    BoundingBox holder = pieces.getFirst().getBoundingBox();
                    long start = System.nanoTime();
                    try (CapsuleGenerationContext ignored = new CapsuleGenerationContext(
                            level, sourceLevel, room,
                            pieces.get(room.piece) instanceof ScatteredFeaturePiece, chunk)) {
                        // area is the chunk's full column, the box vanilla piece callbacks use to
                        // limit their writes.
                        pieces.get(room.piece).postProcess(level, level.structureManager(),
                                sourceLevel.getChunkSource().getGenerator(), random, area, chunk,
                                new BlockPos(holder.getCenter().getX(), holder.minY(), holder.getCenter().getZ()));
                    }
                    long callback = System.nanoTime() - start;
                    if (callback > CALLBACK_WARN_NANOS) LogUtils.getLogger().warn(
                            "Native capsule callback took {} ms for {} chunk {} piece {}",
                            callback / 1_000_000.0, room.structure, chunk, room.piece);
                    // The placed piece is serialized again into the saved plan before the cursor
                    // moves, since postProcess may change a piece's saved state.
                    checkpointPiece(room.piece++);
                    return false;
                }
                // After-place runs once per chunk with the whole piece list, and a full checkpoint
                // saves the plan afterwards.
                if (!room.afterPlaced) {
                    gravityCallback = "after_place";
                    long start = System.nanoTime();
                    try (CapsuleGenerationContext ignored = new CapsuleGenerationContext(
                            level, sourceLevel, room, false, chunk)) {
                        structure.afterPlace(level, level.structureManager(),
                                sourceLevel.getChunkSource().getGenerator(), random, area, chunk,
                                new PiecesContainer(pieces));
                    }
                    long callback = System.nanoTime() - start;
                    if (callback > CALLBACK_WARN_NANOS) LogUtils.getLogger().warn(
                            "Native capsule afterPlace took {} ms for {} chunk {}",
                            callback / 1_000_000.0, room.structure, chunk);
                    room.afterPlaced = true;
                    checkpoint(); return false;
                }
                // Preview sampling can take several steps, and the chunk counts as finished only
                // when all its samples are taken.
                if (!sampleChunk(chunk, deadline)) return false;
                room.chunk++; room.piece = 0; room.afterPlaced = false; room.previewCursor = 0;
                data.setDirty();
                return false;
            }
            // With every chunk placed, the bedrock floor comes next.
            room.phase = "bedrock"; room.bedrockCursor = 0; room.bedrockChunk = 0; data.setDirty();
            return false;
        }

        /**
         * Asks the POI manager to recheck every section of each loaded chunk in the area against
         * its blocks; unloaded chunks are skipped.
         */
        private void refreshPoiSections(BoundingBox area) {
            for (int chunkX = area.minX() >> 4; chunkX <= area.maxX() >> 4; chunkX++)
                for (int chunkZ = area.minZ() >> 4; chunkZ <= area.maxZ() >> 4; chunkZ++) {
                    LevelChunk loaded = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                    if (loaded == null) continue;
                    LevelChunkSection[] sections = loaded.getSections();
                    int sectionY = level.getMinSection();
                    for (int index = 0; index < sections.length; index++) {
                        level.getPoiManager().checkConsistencyWithBlocks(
                                SectionPos.of(loaded.getPos(), sectionY + index), sections[index]);
                    }
                }
        }

        /**
         * Removes stray blocks around the placed structure chunk by chunk over several passes; odd
         * passes walk the range backwards. In each chunk's slice the cursor runs X fastest, then
         * Z, then Y upward. Protected columns and the bedrock layer under the footprint are kept.
         * A non-air block survives only if it belongs to this structure's pieces or lies within 16
         * blocks under a scattered piece. The last pass marks the room ready and returns true.
         */
        private boolean trim(long deadline) {
            BoundingBox area = trimBounds();
            long xSpan = (long) trimMaxChunkX - trimMinChunkX + 1;
            long chunkCount = xSpan * ((long) trimMaxChunkZ - trimMinChunkZ + 1);
            // Fluid ticks over the whole area are cleared at the very start and again at the start
            // of each later pass.
            if (room.trimChunk == 0 && room.trimCursor == 0 && room.trimPass == 0) clearUnprotectedTicks(area, false);
            // A finished pass either starts the next one, walking the opposite way, or completes
            // the room.
            if (room.trimChunk >= chunkCount) {
                if (room.trimPass + 1 < trimPasses()) {
                    room.trimPass++; room.trimChunk = 0; room.trimCursor = 0;
                    clearUnprotectedTicks(area, false);
                    data.setDirty(); return false;
                }
                room.phase = "ready"; room.ready = true; room.bedrockVersion = FINALIZATION_VERSION;
                data.setDirty(); return true;
            }
            ChunkPos chunk = trimChunkAt(room.trimChunk, xSpan, chunkCount, (room.trimPass & 1) != 0);
            if (!ready(chunk, false)) return false;
            int minX = Math.max(area.minX(), chunk.getMinBlockX());
            int maxX = Math.min(area.maxX(), chunk.getMaxBlockX());
            int minZ = Math.max(area.minZ(), chunk.getMinBlockZ());
            int maxZ = Math.min(area.maxZ(), chunk.getMaxBlockZ());
            long localXSpan = (long) maxX - minX + 1, localZSpan = (long) maxZ - minZ + 1;
            long limit = localXSpan * localZSpan * area.getYSpan();
            BoundingBox localArea = new BoundingBox(minX, area.minY(), minZ, maxX, area.maxY(), maxZ);
            clearUnprotectedTicks(localArea, false);
            // Example: in a 16 × 16 slice, cursor 300 is x = minX + 12, z = minZ + 2, y =
            // area.minY + 1.
            while (room.trimCursor < limit && System.nanoTime() < deadline) {
                long local = room.trimCursor;
                int x = minX + (int) (local % localXSpan);
                int z = minZ + (int) (local / localXSpan % localZSpan);
                int y = area.minY() + (int) (local / (localXSpan * localZSpan));
                LevelChunk loaded = level.getChunkSource().getChunkNow(chunk.x, chunk.z);
                if (loaded.getSection(level.getSectionIndex(y)).hasOnlyAir()) {
                    // Skip the rest of an empty section.
                    room.trimCursor = Math.min(limit,
                            (((y >> 4) + 1L) * 16 - area.minY()) * localXSpan * localZSpan);
                    continue;
                }
                BlockPos position = new BlockPos(x, y, z);
                // The layer just below the footprint holds the bedrock floor and is never trimmed.
                if (protectedColumn(x, z) || y == bounds.minY() - 1
                        && x >= bounds.minX() && x <= bounds.maxX()
                        && z >= bounds.minZ() && z <= bounds.maxZ()) {
                    room.trimCursor++; continue;
                }
                if (!level.getBlockState(position).isAir()) {
                    boolean needed = level.structureManager().getStructureWithPieceAt(position, start.getStructure()).isValid()
                            || start.getPieces().stream().anyMatch(piece -> piece instanceof ScatteredFeaturePiece
                                    && x >= piece.getBoundingBox().minX() && x <= piece.getBoundingBox().maxX()
                                    && z >= piece.getBoundingBox().minZ() && z <= piece.getBoundingBox().maxZ()
                                    && y >= piece.getBoundingBox().minY() - 16 && y <= piece.getBoundingBox().maxY());
                    // Flag 2 sends the change to clients without neighbour updates, so removals do
                    // not trigger block updates nearby.
                    if (!needed) { level.removeBlockEntity(position); level.setBlock(position, Blocks.AIR.defaultBlockState(), 2); }
                }
                room.trimCursor++;
            }
            data.setDirty();
            if (room.trimCursor < limit) return false;
            // Once the slice is done, its POI sections are rechecked and the chunk ticket is
            // released.
            refreshPoiSections(localArea);
            room.trimCursor = 0; room.trimChunk++; releaseCurrent(); data.setDirty();
            return false;
        }

        /**
         * The envelope grown by the margin on all three axes, clamped to the build height range.
         */
        private BoundingBox trimBounds() {
            int margin = CapsuleInstances.reservedMargin();
            int minY = Math.max(level.getMinBuildHeight(), bounds.minY() - margin);
            int maxY = Math.min(level.getMaxBuildHeight() - 1, bounds.maxY() + margin);
            return new BoundingBox(bounds.minX() - margin, minY, bounds.minZ() - margin,
                    bounds.maxX() + margin, maxY, bounds.maxZ() + margin);
        }

        /**
         * Two passes in a capsule void generator, eight otherwise.
         */
        private int trimPasses() {
            return level.getChunkSource().getGenerator() instanceof CapsuleVoidChunkGenerator ? 2 : 8;
        }

        /**
         * Row-major index over the trim range, read from the end when reverse is set: with 20
         * chunks, index 0 reversed is the last chunk, index 19.
         */
        private ChunkPos trimChunkAt(int index, long xSpan, long total, boolean reverse) {
            long ordered = reverse ? total - 1 - index : index;
            return new ChunkPos(trimMinChunkX + (int) (ordered % xSpan), trimMinChunkZ + (int) (ordered / xSpan));
        }

        /**
         * Maps a sample number to a square spiral around (0, 0), ring by ring. Ring r covers
         * samples (2r - 1)² to (2r + 1)² - 1, and remaining counts back from the ring's last
         * sample to pick a side. Ring 1 gives samples 1–8 as (1, 0), (1, 1), (0, 1), (-1, 1), (-1,
         * 0), (-1, -1), (0, -1), (1, -1); sample 9 starts ring 2.
         */
        private static int[] spiralOffset(int sample) {
            if (sample <= 0) return new int[]{0, 0};
            int ring = (int) Math.ceil((Math.sqrt(sample + 1.0) - 1.0) / 2.0);
            int sideLength = ring * 2;
            int remaining = (ring * 2 + 1) * (ring * 2 + 1) - 1 - sample;
            int side = remaining / sideLength;
            int along = remaining % sideLength;
            return switch (side) {
                case 0 -> new int[]{ring - along, -ring};
                case 1 -> new int[]{-ring, -ring + along};
                case 2 -> new int[]{-ring + along, ring};
                default -> new int[]{ring, ring - along};
            };
        }

        /**
         * Clears the site before placement. Once per room it discards non-player entities in the
         * margin-grown area, from 16 below to 16 above the envelope, sparing those over protected
         * rooms. Then, chunk by chunk, it removes every block that is not air or holds a fluid in
         * that volume, except in protected columns, after clearing block and fluid ticks. After
         * the last chunk it marks terrain cleaned and switches to placing.
         */
        private boolean clean(long deadline) {
            if (!room.cleanupEntitiesRemoved) {
                int minX = bounds.minX() - CapsuleInstances.reservedMargin();
                int maxX = bounds.maxX() + CapsuleInstances.reservedMargin();
                int minZ = bounds.minZ() - CapsuleInstances.reservedMargin();
                int maxZ = bounds.maxZ() + CapsuleInstances.reservedMargin();
                int minY = Math.max(level.getMinBuildHeight(), bounds.minY() - 16);
                // The entity box top is exclusive, so 17 here covers the same top layer as 16 for
                // blocks.
                int maxY = Math.min(level.getMaxBuildHeight(), bounds.maxY() + 17);
                AABB area = new AABB(minX, minY, minZ, maxX + 1.0, maxY, maxZ + 1.0);
                for (Entity entity : level.getEntitiesOfClass(Entity.class, area,
                        candidate -> !(candidate instanceof Player) && !protectedEntity(candidate))) entity.discard();
                room.cleanupEntitiesRemoved = true;
                data.setDirty();
            }
            long total = cleanChunkCount();
            if (room.cleanChunk >= total) {
                room.phase = "placing"; room.terrainCleaned = true; room.cleanupVersion = CLEANUP_VERSION;
                room.chunk = room.piece = 0; room.afterPlaced = false; data.setDirty(); return false;
            }
            ChunkPos chunk = cleanChunkAt(room.cleanChunk);
            // Cleaning needs only the chunk itself loaded, not its neighbours.
            if (!ready(chunk, false)) return false;
            int minX = Math.max(chunk.getMinBlockX(), bounds.minX() - CapsuleInstances.reservedMargin());
            int maxX = Math.min(chunk.getMaxBlockX(), bounds.maxX() + CapsuleInstances.reservedMargin());
            int minZ = Math.max(chunk.getMinBlockZ(), bounds.minZ() - CapsuleInstances.reservedMargin());
            int maxZ = Math.min(chunk.getMaxBlockZ(), bounds.maxZ() + CapsuleInstances.reservedMargin());
            long xSpan = (long) maxX - minX + 1, zSpan = (long) maxZ - minZ + 1;
            int minY = Math.max(level.getMinBuildHeight(), bounds.minY() - 16);
            int maxY = Math.min(level.getMaxBuildHeight() - 1, bounds.maxY() + 16);
            long limit = xSpan * zSpan * ((long) maxY - minY + 1);
            BoundingBox localArea = new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
            clearUnprotectedTicks(localArea, true);
            while (room.cleanCursor < limit && System.nanoTime() < deadline) {
                long local = room.cleanCursor;
                int x = minX + (int) (local % xSpan);
                int z = minZ + (int) (local / xSpan % zSpan);
                int y = minY + (int) (local / (xSpan * zSpan));
                LevelChunk loaded = level.getChunkSource().getChunkNow(chunk.x, chunk.z);
                // Sections are 16 blocks tall. Example: with minY -64, an empty section found at y
                // -60 moves the cursor to y -48, which is 16 × xSpan × zSpan.
                if (loaded.getSection(level.getSectionIndex(y)).hasOnlyAir()) {
                    // Skip the rest of an empty section.
                    room.cleanCursor = Math.min(limit, (((y >> 4) + 1L) * 16 - minY) * xSpan * zSpan);
                    continue;
                }
                BlockPos position = new BlockPos(x, y, z);
                if (protectedColumn(x, z)) { room.cleanCursor++; continue; }
                BlockState state = level.getBlockState(position);
                // The block entity is removed before the block is replaced with air.
                if (!state.isAir() || !state.getFluidState().isEmpty()) {
                    level.removeBlockEntity(position);
                    level.setBlock(position, Blocks.AIR.defaultBlockState(), 2);
                }
                room.cleanCursor++;
            }
            data.setDirty();
            if (room.cleanCursor < limit) return false;
            refreshPoiSections(localArea);
            room.cleanChunk++; room.cleanCursor = 0; releaseCurrent(); data.setDirty();
            return false;
        }

        /**
         * Chunks in the cleaning range, walked row by row through cleanChunkAt.
         */
        private long cleanChunkCount() {
            return ((long) cleanMaxChunkX - cleanMinChunkX + 1L) * ((long) cleanMaxChunkZ - cleanMinChunkZ + 1L);
        }

        /**
         * True for columns within the reserved margin of any protected room.
         */
        private boolean protectedColumn(int x, int z) {
            int margin = CapsuleInstances.reservedMargin();
            for (CapsuleInstances.Instance other : protectedRooms) {
                if (x >= other.minX - margin && x <= other.maxX + margin
                        && z >= other.minZ - margin && z <= other.maxZ + margin) return true;
            }
            return false;
        }

        /**
         * Collects rooms in this dimension with known bounds whose margin-grown footprints overlap
         * this room's margin-grown footprint, and records the geometry revision it saw.
         */
        private void refreshProtection() {
            protectedRooms = data.rooms.values().stream().filter(other -> other != room
                    && other.dimension.equals(room.dimension) && other.boundsKnown
                    && other.minX - CapsuleInstances.reservedMargin() <= bounds.maxX() + CapsuleInstances.reservedMargin()
                    && other.maxX + CapsuleInstances.reservedMargin() >= bounds.minX() - CapsuleInstances.reservedMargin()
                    && other.minZ - CapsuleInstances.reservedMargin() <= bounds.maxZ() + CapsuleInstances.reservedMargin()
                    && other.maxZ + CapsuleInstances.reservedMargin() >= bounds.minZ() - CapsuleInstances.reservedMargin()).toList();
            observedGeometry = data.geometryRevision;
        }

        /**
         * An entity whose box reaches into a protected room's margin-grown footprint is protected;
         * the +1 includes the far edge of the last block column.
         */
        private boolean protectedEntity(Entity entity) {
            AABB box = entity.getBoundingBox();
            int margin = CapsuleInstances.reservedMargin();
            return protectedRooms.stream().anyMatch(other -> box.maxX >= other.minX - margin
                    && box.minX < other.maxX + margin + 1.0 && box.maxZ >= other.minZ - margin
                    && box.minZ < other.maxZ + margin + 1.0);
        }

        /**
         * Clears fluid ticks, and block ticks when normalBlocks is set, in the parts of area
         * outside every protected room. Each protected rectangle is cut out by splitting a box
         * into up to four parts on X and Z. Example: area X 0–31, Z 0–31 minus a rectangle X
         * 10–19, Z 20–40 leaves X 0–9, X 20–31, and X 10–19 with Z 0–19.
         */
        private void clearUnprotectedTicks(BoundingBox area, boolean normalBlocks) {
            List<BoundingBox> remaining = List.of(area);
            int margin = CapsuleInstances.reservedMargin();
            for (CapsuleInstances.Instance other : protectedRooms) {
                List<BoundingBox> next = new ArrayList<>();
                for (BoundingBox box : remaining) {
                    int clearMinX = Math.max(box.minX(), other.minX - margin);
                    int clearMaxX = Math.min(box.maxX(), other.maxX + margin);
                    int clearMinZ = Math.max(box.minZ(), other.minZ - margin);
                    int clearMaxZ = Math.min(box.maxZ(), other.maxZ + margin);
                    if (clearMinX > clearMaxX || clearMinZ > clearMaxZ) { next.add(box); continue; }
                    if (box.minX() < clearMinX) next.add(new BoundingBox(box.minX(), box.minY(), box.minZ(),
                            clearMinX - 1, box.maxY(), box.maxZ()));
                    if (clearMaxX < box.maxX()) next.add(new BoundingBox(clearMaxX + 1, box.minY(),
                            box.minZ(), box.maxX(), box.maxY(), box.maxZ()));
                    if (box.minZ() < clearMinZ) next.add(new BoundingBox(clearMinX, box.minY(),
                            box.minZ(), clearMaxX, box.maxY(), clearMinZ - 1));
                    if (clearMaxZ < box.maxZ()) next.add(new BoundingBox(clearMinX, box.minY(),
                            clearMaxZ + 1, clearMaxX, box.maxY(), box.maxZ()));
                }
                remaining = next;
                // Nothing is left to clear once protected rooms cover the whole area.
                if (remaining.isEmpty()) return;
            }
            for (BoundingBox box : remaining) {
                level.getFluidTicks().clearArea(box);
                if (normalBlocks) level.getBlockTicks().clearArea(box);
            }
        }

        /**
         * Example: with 5 chunks per row, index 7 is column 2 of row 1.
         */
        private ChunkPos cleanChunkAt(int index) {
            int xSpan = cleanMaxChunkX - cleanMinChunkX + 1;
            return new ChunkPos(cleanMinChunkX + index % xSpan, cleanMinChunkZ + index / xSpan);
        }

        /**
         * Lays one bedrock layer across the placement chunks at the larger of the build floor and
         * envelope floor minus one, skipping protected columns. After the last chunk the room goes
         * to trimming with bedrockVersion 1; trimming later raises it to FINALIZATION_VERSION.
         */
        private boolean bedrock(long deadline) {
            if (room.bedrockChunk >= chunkCount) {
                room.phase = "trimming"; room.ready = false;
                room.bedrockVersion = 1; room.trimChunk = 0; room.trimCursor = 0;
                room.trimPass = 0; data.setDirty();
                return false;
            }
            ChunkPos chunk = chunkAt(room.bedrockChunk);
            if (!ready(chunk, false)) return false;
            int minX = Math.max(bounds.minX(), chunk.getMinBlockX());
            int maxX = Math.min(bounds.maxX(), chunk.getMaxBlockX());
            int minZ = Math.max(bounds.minZ(), chunk.getMinBlockZ());
            int maxZ = Math.min(bounds.maxZ(), chunk.getMaxBlockZ());
            long xSpan = (long) maxX - minX + 1;
            long chunkArea = xSpan * ((long) maxZ - minZ + 1);
            int y = Math.max(level.getMinBuildHeight(), bounds.minY() - 1);
            while (room.bedrockCursor < chunkArea && System.nanoTime() < deadline) {
                long local = room.bedrockCursor;
                int x = minX + (int) (local % xSpan);
                int z = minZ + (int) (local / xSpan);
                // Protected columns get no bedrock, leaving a neighbouring room's blocks
                // unchanged.
                if (protectedColumn(x, z)) { room.bedrockCursor++; continue; }
                BlockPos position = new BlockPos(x, y, z);
                level.setBlock(position, Blocks.BEDROCK.defaultBlockState(), 2);
                room.bedrockCursor++;
            }
            data.setDirty();
            if (room.bedrockCursor < chunkArea) return false;
            room.bedrockCursor = 0; room.bedrockChunk++; releaseCurrent(); data.setDirty();
            return false;
        }

        /**
         * Row-major over the placement range; with 3 chunks per row, index 4 is (minChunkX + 1,
         * minChunkZ + 1).
         */
        private ChunkPos chunkAt(int index) {
            long xSpan = (long) maxChunkX - minChunkX + 1;
            return new ChunkPos(minChunkX + (int) (index % xSpan), minChunkZ + (int) (index / xSpan));
        }

        /**
         * Saves the whole plan after moves, migrations and after-place, so a restart rebuilds the
         * same start.
         */
        void checkpoint() {
            room.plan = start.createTag(serializationContext(), start.getChunkPos());
            data.setDirty();
        }

        /**
         * Updates only one saved piece; an index beyond the saved list is ignored.
         */
        void checkpointPiece(int index) {
            ListTag pieces = room.plan.getList("Children", CompoundTag.TAG_COMPOUND);
            if (index < pieces.size()) {
                pieces.set(index, start.getPieces().get(index).createTag(serializationContext()));
            }
            data.setDirty();
        }

        /**
         * Uses the bound source seed when a source is recorded, otherwise the live source level's
         * seed.
         */
        private long generationSeed() {
            return room.sourceDimension.isBlank() ? sourceLevel.getSeed() : room.sourceSeed;
        }

        /**
         * Pieces are encoded and decoded with the source level's context.
         */
        private StructurePieceSerializationContext serializationContext() {
            return StructurePieceSerializationContext.fromLevel(sourceLevel);
        }

        /**
         * Colours the preview samples in this chunk, up to 64 per call within 1.5 ms. Each sample
         * scans its column from the envelope top down to the first non-air block and stores its
         * map colour, shaded from 0.72 at the floor to 1.0 at the top. Example: floor 0, span 100,
         * a block at 50 gives shade 0.86, so red 200 becomes 172. Returns true once every sample
         * of the chunk is done.
         */
        boolean sampleChunk(ChunkPos chunk, long deadline) {
            long previewDeadline = Math.min(deadline, System.nanoTime() + PREVIEW_BUDGET_NANOS);
            int work = 0;
            // A chunk without samples finishes at once.
            List<Integer> samples = mapSamples.getOrDefault(chunk.toLong(), List.of());
            while (room.previewCursor < samples.size() && work++ < 64 && System.nanoTime() < previewDeadline) {
                int sample = samples.get(room.previewCursor++);
                int x = sampleX(sample), z = sampleZ(sample);
                BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos(x,
                        Math.min(bounds.maxY(), level.getMaxBuildHeight() - 1), z);
                // The background colour is written first, so a column without blocks still gets a
                // defined pixel.
                room.pixels[sample] = 0xFF171B20;
                while (position.getY() >= Math.max(bounds.minY(), level.getMinBuildHeight())) {
                    BlockState state = level.getBlockState(position);
                    if (!state.isAir()) {
                        int color = state.getMapColor(level, position).col;
                        double shade = 0.72 + 0.28 * (position.getY() - bounds.minY()) / Math.max(1, bounds.getYSpan());
                        room.pixels[sample] = 0xFF000000 | ((int) ((color >> 16 & 0xFF) * shade) << 16)
                                | ((int) ((color >> 8 & 0xFF) * shade) << 8) | (int) ((color & 0xFF) * shade);
                        break;
                    }
                    position.move(0, -1, 0);
                }
                // mapCursor counts samples across the whole room; previewCursor counts only within
                // the current chunk.
                room.mapCursor++;
            }
            data.setDirty();
            return room.previewCursor == samples.size();
        }

        /**
         * Spreads 64 samples evenly from the first to the last column. Example: minX 100 and X
         * span 200 put sample column 0 at 100, 1 at 103 and 63 at 299.
         */
        int sampleX(int sample) {
            return bounds.minX() + (sample % 64) * Math.max(0, bounds.getXSpan() - 1) / 63;
        }

        /**
         * Same spacing on Z, using the row index sample / 64.
         */
        int sampleZ(int sample) {
            return bounds.minZ() + (sample / 64) * Math.max(0, bounds.getZSpan() - 1) / 63;
        }

        /**
         * Lists the tickets held when a gravity failure happens, region tickets first and the
         * start ticket last, each marked unreleased, and records whether a planning task existed.
         * releaseAfterGravityFailure updates these entries in the same order.
         */
        CompoundTag gravityCleanupPlan() {
            CompoundTag plan = new CompoundTag();
            plan.putBoolean("complete", false);
            plan.putString("dimension", level.dimension().location().toString());
            ListTag all = new ListTag();
            for (ChunkPos chunk : tickets) all.add(gravityTicket("region", chunk, ticketRadius));
            if (startTicket) all.add(gravityTicket("start", start.getChunkPos(), 0));
            plan.put("tickets", all);
            plan.putString("planner", planning == null ? "absent" : "present_unconfirmed");
            return plan;
        }

        private CompoundTag gravityTicket(String kind, ChunkPos chunk, int radius) {
            CompoundTag tag = new CompoundTag();
            tag.putString("type", kind); tag.putInt("x", chunk.x);
            tag.putInt("z", chunk.z); tag.putInt("radius", radius);
            tag.putBoolean("released", false);
            return tag;
        }

        /**
         * Releases tickets one by one, marking each recorded entry as released or noting the
         * exception class. Release failures are attached to the original exception instead of
         * replacing it. The plan counts as complete only when every ticket is gone and no planner
         * was present.
         */
        void releaseAfterGravityFailure(Exception original, CompoundTag plan) {
            ListTag all = plan.getList("tickets", CompoundTag.TAG_COMPOUND);
            int index = 0;
            // Iterates over a copy, because each successful release removes the chunk from
            // tickets.
            for (ChunkPos chunk : List.copyOf(tickets)) {
                CompoundTag current = all.getCompound(index++);
                try {
                    level.getChunkSource().removeRegionTicket(TICKET, chunk, ticketRadius, chunk);
                    tickets.remove(chunk);
                    current.putBoolean("released", true);
                } catch (RuntimeException removal) {
                    current.putString("error", removal.getClass().getName());
                    if (removal != original) original.addSuppressed(removal);
                }
            }
            // Cancellation is requested but its outcome is not checked, so the planner is recorded
            // as unknown and the plan stays incomplete.
            if (planning != null) {
                try {
                    planning.cancel(true);
                    planning = null;
                    plan.putString("planner", "cancel_requested_unknown");
                } catch (RuntimeException removal) {
                    plan.putString("planner", "cancel_failed");
                    if (removal != original) original.addSuppressed(removal);
                }
            }
            // The start ticket's entry follows the region ticket entries, matching
            // gravityCleanupPlan.
            if (startTicket) {
                CompoundTag current = all.getCompound(index);
                try {
                    level.getChunkSource().removeRegionTicket(START_TICKET, start.getChunkPos(), 0, start.getChunkPos());
                    startTicket = false;
                    current.putBoolean("released", true);
                } catch (RuntimeException removal) {
                    current.putString("error", removal.getClass().getName());
                    if (removal != original) original.addSuppressed(removal);
                }
            }
            plan.putBoolean("complete", tickets.isEmpty() && !startTicket
                    && "absent".equals(plan.getString("planner")));
            if (!tickets.isEmpty() || startTicket) LogUtils.getLogger().error(
                    "Capsule gravity pause could not release all transient tickets; server restart/administrator repair required: {}",
                    room.key());
        }

        /**
         * Drops the current chunk ticket; the next ready() call adds a new one.
         */
        void releaseCurrent() {
            for (ChunkPos ticket : tickets) {
                level.getChunkSource().removeRegionTicket(TICKET, ticket, ticketRadius, ticket);
            }
            tickets.clear();
        }

        /**
         * Full teardown on completion, failure or shutdown: chunk ticket, planning task and start
         * ticket.
         */
        void release() {
            releaseCurrent();
            if (planning != null) { planning.cancel(true); planning = null; }
            if (startTicket) level.getChunkSource().removeRegionTicket(START_TICKET, start.getChunkPos(), 0, start.getChunkPos());
            startTicket = false;
        }
    }

    /**
     * FutureTask that frees the global planner slot exactly once. done frees it when cancellation
     * came before run began, so a cancelled task still waiting in the queue does not hold the
     * slot. A task that has started frees it only when run exits, so the planner thread stays
     * exclusive.
     */
    private static final class PlanFuture<T> extends FutureTask<T> {
        private final AtomicBoolean entered = new AtomicBoolean();
        private final AtomicBoolean released = new AtomicBoolean();

        PlanFuture(Callable<T> callable) { super(callable); }

        @Override public void run() { entered.set(true); try { super.run(); } finally { release(); } }
        private void release() { if (released.compareAndSet(false, true)) PLANNER_BUSY.set(false); }
        @Override protected void done() { if (!entered.get()) release(); }
    }

    /**
     * Heap in use: allocated minus free.
     */
    private static long usedMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }

    /**
     * 45 % of the maximum heap, kept between 768 MiB and 1536 MiB. Example: a 2 GiB heap allows
     * about 921 MiB of growth, 1 GiB allows 768 MiB, and 8 GiB allows 1536 MiB.
     */
    private static long planningMemoryGrowthLimit() {
        return Math.max(768L * 1024 * 1024, Math.min(
                1536L * 1024 * 1024, Runtime.getRuntime().maxMemory() * 45L / 100L));
    }

    /**
     * Failure whose code becomes the room's error, for example too_large, timeout or
     * allocation_conflict.
     */
    private static final class CapsuleLimitException extends RuntimeException {
        final String code;

        CapsuleLimitException(String code) {
            super(code);
            this.code = code;
        }
    }

    /**
     * Delayed teleport into a ready room; it holds an entry ticket on the entrance chunk until the
     * player is moved or the entry is abandoned.
     */
    private static final class PendingEntry {
        final String roomKey;
        final ServerPlayer player;
        final ServerLevel level;
        final BlockPos entrance;
        final ChunkPos chunk;
        final int side;
        int ticks;

        /**
         * The entrance is three blocks outside the saved footprint, centred on the side chosen by
         * side & 3: 0 the minimum-Z side, 1 maximum X, 2 maximum Z, 3 minimum X. Its Y is one
         * above the room floor, clamped between 2 above the build floor and 4 below the build
         * height. Missing bounds throw before any ticket is added.
         */
        PendingEntry(ServerPlayer player, CapsuleInstances.Instance room, ServerLevel level, int side) {
            this.roomKey = room.key();
            this.player = player;
            this.level = level;
            this.side = side;
            if (!room.boundsKnown || room.minX > room.maxX
                    || room.minY > room.maxY || room.minZ > room.maxZ) {
                throw new IllegalStateException("Missing saved capsule bounds");
            }
            // Enter from outside the saved footprint, on the requested side.
            int x = room.minX + (room.maxX - room.minX) / 2;
            int z = room.minZ + (room.maxZ - room.minZ) / 2;
            switch (side & 3) {
                case 0 -> z = room.minZ - 3;
                case 1 -> x = room.maxX + 3;
                case 2 -> z = room.maxZ + 3;
                default -> x = room.minX - 3;
            }
            int floor = Math.clamp(room.minY + 1,
                    level.getMinBuildHeight() + 2,
                    level.getMaxBuildHeight() - 4);
            entrance = new BlockPos(x, floor, z);
            chunk = new ChunkPos(entrance);
            level.getChunkSource().addRegionTicket(ENTRY_TICKET, chunk, 2, chunk);
        }

        /**
         * Called every tick and returns true when the entry is finished and should be removed. It
         * waits for the entrance chunk, its neighbours and their entities, then checks that the
         * room may still be entered. It lays a 3 × 3 obsidian floor under the entrance with three
         * air blocks above each, teleports the player, and releases the ticket.
         */
        boolean tick() {
            // Give up after a minute or once the player can no longer enter.
            if (++ticks > 20 * 60 || player.isRemoved() || !player.isAlive()
                    || DimensionCapsuleService.hasReturnPoint(player)) {
                LogUtils.getLogger().warn(
                        "Capsule entry cancelled: player={} target={} ticks={} removed={} alive={} return={}",
                        player.getGameProfile().getName(), level.dimension().location(), ticks,
                        player.isRemoved(), player.isAlive(), DimensionCapsuleService.hasReturnPoint(player));
                release();
                return true;
            }
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                if (level.getChunkSource().getChunkNow(chunk.x + x, chunk.z + z) == null) return false;
            }
            if (!level.areEntitiesLoaded(chunk.toLong())) return false;
            CapsuleInstances data = CapsuleInstances.get(player.getServer());
            CapsuleInstances.Instance current = data.rooms.get(roomKey);
            if (current == null || !CapsuleGravityRecovery.mayEnterReady(player.getServer(), current)) {
                release(); return true;
            }
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                BlockPos floor = entrance.offset(x, -1, z);
                level.setBlock(floor, Blocks.OBSIDIAN.defaultBlockState(), 2);
                for (int y = 1; y <= 3; y++) level.setBlock(floor.above(y), Blocks.AIR.defaultBlockState(), 2);
            }
            // The yaw is side × 90 degrees; for example, side 1 faces 90.
            DimensionCapsuleService.enterAt(player, level, entrance, side * 90.0F % 360.0F);
            release();
            return true;
        }

        /**
         * Removes the entry ticket with the same radius and value it was added with.
         */
        void release() {
            level.getChunkSource().removeRegionTicket(ENTRY_TICKET, chunk, 2, chunk);
        }
    }
}
