/*
 * Keeps the server-wide registry of capsule rooms as saved data on the overworld, keyed by owner,
 * structure, target dimension and instance number. A new room gets the next grid slot, which fixes
 * a starting origin. If other rooms already share its dimension, the room is then moved to the
 * free face-adjacent spot nearest that origin, with a 16-column gap to its neighbour. Each room
 * stores its source-world binding, build cursors, bounds, phase and a 64×64 preview. Loading
 * clamps cursors, fills in fields missing from older saves, remaps old target dimensions and
 * renumbers instances whose keys collide.
 */
package com.lanvera.useless.stretcher.content.capsule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved registry of capsule rooms, their positions and their build state. */
public final class CapsuleInstances extends SavedData {
    /**
     * Grid pitch for slot-derived origins: slot 205 sits in column 5 and row 2, giving an origin
     * of 2,000,000 + 5×16448 = 2,082,240 on X and 2,000,000 + 2×16448 = 2,032,896 on Z.
     */
    private static final int ROOM_SPACING = 16448;
    /**
     * Pitch used only for rooms loaded without a saved origin, so their origin is recomputed from
     * the slot on this narrower grid.
     */
    private static final int LEGACY_ROOM_SPACING = 8192;
    /**
     * Empty columns kept between rooms: candidate boxes start this far plus one past a neighbour,
     * and overlapsWithMargin rejects anything closer.
     */
    private static final int ROOM_MARGIN = 16;
    /** Half-extent of the placeholder box used before a room's bounds are known. */
    private static final int PROVISIONAL_HALF_EXTENT = 16;
    /**
     * Insertion order is kept, so save writes the rooms in the order they were created or loaded.
     */
    final Map<String, Instance> rooms = new LinkedHashMap<>();
    /**
     * Next slot to hand out. It only grows, and load raises it past every loaded slot, so a slot
     * number is never handed out twice.
     */
    private int nextSlot;
    /**
     * Bumped whenever a room's X/Z footprint changes or a room is released. Not saved: jobs
     * compare it with the value they last saw, and every job starts from -1.
     */
    long geometryRevision;

    /**
     * Always stored in the overworld's data storage, whatever dimension the rooms target; the
     * first call builds an empty registry or runs load.
     */
    public static CapsuleInstances get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(CapsuleInstances::new, CapsuleInstances::load), "useless_stretcher_native_capsules");
    }

    static String key(UUID owner, String structure, String dimension) {
        return key(owner, structure, dimension, 0);
    }

    /**
     * Negative instance ids are clamped to 0, so -3 and 0 produce the same key.
     */
    static String key(UUID owner, String structure, String dimension, int instanceId) {
        return owner + "|" + structure + "|" + dimension + "|" + Math.max(0, instanceId);
    }

    /**
     * The primary room of a triple is always instance 0.
     */
    Instance getOrCreate(UUID owner, String structure, String dimension) {
        Instance established = rooms.get(key(owner, structure, dimension, 0));
        return established != null ? established : create(owner, structure, dimension, 0);
    }

    Instance getOrCreateAdjacent(
            UUID owner, String structure, String dimension,
            int afterInstanceId) {
        // The next id after the given one, clamped first: an argument of 2 gives 3, and -3 gives
        // 1.
        int instanceId = Math.max(0, afterInstanceId) + 1;
        Instance established = rooms.get(key(owner, structure, dimension, instanceId));
        return established != null ? established : create(owner, structure, dimension, instanceId);
    }

    void inheritSource(Instance room, Instance parent) {
        // A parent whose source dimension was never bound passes nothing on. The source-coordinate
        // offset is not copied.
        if (room == null || parent == null || parent.sourceDimension.isEmpty()) return;
        room.sourceDimension = parent.sourceDimension;
        room.sourceSeed = parent.sourceSeed;
        room.sourceBiome = parent.sourceBiome;
        room.sourceEffects = parent.sourceEffects;
        room.sourceMinY = parent.sourceMinY;
        room.sourceHeight = parent.sourceHeight;
        setDirty();
    }

    /**
     * Records the source world the room imitates. The biome is sampled at the room's origin column
     * at sea level.
     */
    void bindSource(Instance room, ServerLevel source) {
        if (room == null || source == null) return;
        String dimension = source.dimension().location().toString();
        // Shifting right by 2 converts block coordinates to the 4-block cells that noise biome
        // lookups take; a biome without a registry key is stored as "".
        String biome = source.getChunkSource().getGenerator().getBiomeSource().getNoiseBiome(
                room.x() >> 2, source.getSeaLevel() >> 2, room.z() >> 2,
                source.getChunkSource().randomState().sampler()
        ).unwrapKey().map(key -> key.location().toString()).orElse("");
        String effects = source.dimensionType().effectsLocation().toString();
        // Returns before setDirty when nothing changed, so rebinding to the same world does not
        // force a save.
        if (dimension.equals(room.sourceDimension) && room.sourceSeed == source.getSeed()
                && biome.equals(room.sourceBiome) && effects.equals(room.sourceEffects)
                && room.sourceMinY == source.getMinBuildHeight()
                && room.sourceHeight == source.getHeight()) return;
        room.sourceDimension = dimension;
        room.sourceSeed = source.getSeed();
        room.sourceBiome = biome;
        room.sourceEffects = effects;
        room.sourceMinY = source.getMinBuildHeight();
        room.sourceHeight = source.getHeight();
        setDirty();
    }

    /**
     * Throws once 10,000 slots are used (a 100×100 grid) or when the key is taken. The slot is
     * consumed before placement, so if allocateAdjacent throws, the slot is lost and no room is
     * stored.
     */
    private Instance create(UUID owner, String structure, String dimension, int instanceId) {
        if (nextSlot >= 10_000) throw new IllegalStateException("Capsule allocation exhausted");
        if (rooms.containsKey(key(owner, structure, dimension, instanceId))) {
            throw new IllegalStateException("Capsule instance id is already allocated");
        }
        Instance created = new Instance(owner, structure, dimension, instanceId, nextSlot++, false);
        allocateAdjacent(created);
        // Stored only after allocateAdjacent has moved it, so the map never holds the room at its
        // unplaced grid origin.
        rooms.put(created.key(), created);
        setDirty();
        return created;
    }

    /**
     * Counts every instance number of the triple, not just consecutive ones.
     */
    int instanceCount(UUID owner, String structure, String dimension) {
        return (int) rooms.values().stream().filter(room ->
                room.owner.equals(owner) && room.structure.equals(structure)
                        && room.dimension.equals(dimension)).count();
    }

    /**
     * Moves a room to the free face-adjacent box nearest its current centre, searching around
     * every other room in its dimension. Neighbours are visited from the highest slot down, so the
     * room's slot decides the order. Does not mark the data dirty; create and relocateAdjacent do.
     */
    private void allocateAdjacent(Instance room) {
        List<Instance> neighbors = rooms.values().stream()
                .filter(existing -> existing != room && existing.dimension.equals(room.dimension))
                .sorted(Comparator.comparingInt((Instance existing) -> existing.slot).reversed())
                .toList();
        // The first room in a dimension stays at its slot-derived origin.
        if (neighbors.isEmpty()) return;
        // For an unplanned room this is the 33×33 provisional box, so candidates are sized for
        // that placeholder.
        Box oldBounds = boxFor(room);
        int width = oldBounds.width();
        int depth = oldBounds.depth();
        // Distances are measured from the bounds centre when bounds are known, otherwise from the
        // origin.
        int anchorX = room.boundsKnown ? oldBounds.centerX() : room.originX;
        int anchorZ = room.boundsKnown ? oldBounds.centerZ() : room.originZ;
        Box best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Instance neighbor : neighbors) {

            Box occupied = boxFor(neighbor);
            for (Box candidate : adjacentBoxes(occupied, width, depth)) {
                // A candidate sits exactly one margin from its own neighbour but may still crowd a
                // third room, which isFree rejects.
                if (!isFree(room.dimension, candidate, room)) continue;
                long dx = (long) candidate.centerX() - anchorX;
                long dz = (long) candidate.centerZ() - anchorZ;
                long distance = dx * dx + dz * dz;
                // Strict comparison keeps the first of equal-distance candidates, so ties go to
                // the higher-slot neighbour and then to the order right, left, south, north.
                if (distance < bestDistance) {
                    best = candidate;
                    bestDistance = distance;
                }
            }
        }
        // Reached when every candidate around every neighbour is blocked; callers see the
        // exception, and the room is not moved.
        if (best == null) throw new IllegalStateException("No adjacent capsule allocation available");
        moveTo(room, best);
    }

    /**
     * Shifts only X and Z by the difference between centres; Y bounds are left alone. Unknown
     * bounds are tracked through the origin alone.
     */
    private void moveTo(Instance room, Box destination) {
        int dx = destination.centerX() -
                (room.boundsKnown ? (room.minX + room.maxX) / 2 : room.originX);
        int dz = destination.centerZ() -
                (room.boundsKnown ? (room.minZ + room.maxZ) / 2 : room.originZ);
        room.originX += dx;
        room.originZ += dz;
        if (room.boundsKnown) {
            room.minX += dx; room.maxX += dx;
            room.minZ += dz; room.maxZ += dz;
        }
    }

    /**
     * Uses the margin test, and provisional boxes count, so a room is not placed within 16 columns
     * of an unplanned room's placeholder either.
     */
    private boolean isFree(String dimension, Box candidate, Instance excluded) {
        for (Instance existing : rooms.values()) {
            if (existing != excluded && existing.dimension.equals(dimension)
                    && overlapsWithMargin(candidate, boxFor(existing))) return false;
        }
        return true;
    }

    /** Detects a real collision, not merely the provisional placeholder around an unplanned room. */
    boolean needsRelocation(Instance room) {
        // Uses plain overlap without margin, so rooms closer than 16 columns that share no column
        // do not need moving.
        return room.boundsKnown &&
                rooms.values().stream().anyMatch(existing -> existing != room
                && existing.dimension.equals(room.dimension)
                && overlaps(boxFor(room), boxFor(existing)));
    }

    /**
     * Same test as needsRelocation but without the known-bounds guard, so a provisional box can
     * report an overlap here.
     */
    boolean overlapsAnother(Instance room) {
        Box bounds = boxFor(room);
        return rooms.values().stream().anyMatch(existing -> existing != room
                && existing.dimension.equals(room.dimension) && overlaps(bounds, boxFor(existing)));
    }

    /**
     * Returns the X/Z shift applied to the room, or zeros when nothing moved, so a caller can
     * shift what it already placed by the same amount.
     */
    int[] snapBesideExisting(Instance room) {
        if (!room.boundsKnown) return new int[] { 0, 0 };
        boolean hasNeighbor = rooms.values().stream().anyMatch(existing ->
                existing != room && existing.dimension.equals(room.dimension));
        // Reads as no neighbour, or (already adjacent and not overlapping); a room that overlaps
        // is always moved, even when it is adjacent.
        if (!hasNeighbor || isAdjacentToExisting(room) && !overlapsAnother(room)) {
            return new int[] { 0, 0 };
        }
        int oldMinX = room.minX;
        int oldMinZ = room.minZ;
        allocateAdjacent(room);
        // Measured on the min corner, which moveTo shifts by the same dx and dz as the centre.
        return new int[] { room.minX - oldMinX, room.minZ - oldMinZ };
    }

    /**
     * A gap of 17 or less counts. Overlapping boxes have gap 0 and also count, so overlap must be
     * checked separately.
     */
    boolean isAdjacentToExisting(Instance room) {
        Box bounds = boxFor(room);
        return rooms.values().stream().anyMatch(existing ->
                existing != room && existing.dimension.equals(room.dimension)
                        && horizontalGap(bounds, boxFor(existing)) <= ROOM_MARGIN + 1);
    }

    void relocateAdjacent(Instance room) {
        // Unplanned rooms are refused here, because their provisional box does not reflect their
        // real size.
        if (!room.boundsKnown) throw new IllegalStateException("Cannot relocate an unplanned capsule");
        allocateAdjacent(room);
        setDirty();
    }

    void geometryChanged() {
        // Only moves the counter; nothing is saved, so setDirty is up to the caller.
        geometryRevision++;
    }

    /**
     * True when no other room in the same dimension, provisional boxes included, lies within
     * ROOM_MARGIN of this room's box.
     */
    boolean hasClearance(Instance room) {
        return isFree(room.dimension, boxFor(room), room);
    }

    /**
     * Releases a room that was allocated but never queued for generation. A room that is
     * generating or ready, or is no longer the stored one under its key, stays.
     */
    void discardUnusedAllocation(Instance room) {
        // The slot is not returned to the pool, since nextSlot is left unchanged.
        if (room.generating || room.ready || rooms.get(room.key()) != room) return;
        rooms.remove(room.key());
        geometryChanged();
        setDirty();
    }

    /** True when the two rooms lie within one margin of each other horizontally. */
    static boolean adjacent(Instance first, Instance second) {
        return horizontalGap(boxFor(first), boxFor(second)) <= ROOM_MARGIN + 1;
    }

    static boolean boundsOverlap(Instance first, Instance second) {
        return overlaps(boxFor(first), boxFor(second));
    }

    /**
     * Exposes the placeholder half-extent and margin so other code can reserve the same space.
     */
    static int reservedHalfExtent() { return PROVISIONAL_HALF_EXTENT; }
    static int reservedMargin() { return ROOM_MARGIN; }

    /** Known bounds, or a provisional box around the origin while they are unknown. */
    private static Box boxFor(Instance room) {
        // Provisional example: origin X 1000 gives columns 984..1016, 33 wide.
        if (room.boundsKnown) return new Box(room.minX, room.minZ, room.maxX, room.maxZ);
        return new Box(
                room.originX - PROVISIONAL_HALF_EXTENT,
                room.originZ - PROVISIONAL_HALF_EXTENT,
                room.originX + PROVISIONAL_HALF_EXTENT,
                room.originZ + PROVISIONAL_HALF_EXTENT);
    }

    /** Face-adjacent candidate boxes beside an existing box, one margin away. */
    private static List<Box> adjacentBoxes(Box existing, int width, int depth) {
        // These are the min corners that centre a width×depth box on the existing box: centre 100
        // and width 33 give minX 84, so the box spans 84..116 and its centre is 100.
        int centerX = existing.centerX() - (width - 1) / 2;
        int centerZ = existing.centerZ() - (depth - 1) / 2;
        int[] xAlignments = { centerX };
        int[] zAlignments = { centerZ };
        List<Box> candidates = new ArrayList<>(12);
        // With existing maxX 100, rightMin is 117, leaving columns 101..116 (16 of them) empty;
        // that is the exact gap overlapsWithMargin still accepts.
        int leftMax = existing.minX - ROOM_MARGIN - 1;
        int rightMin = existing.maxX + ROOM_MARGIN + 1;
        int northMax = existing.minZ - ROOM_MARGIN - 1;
        int southMin = existing.maxZ + ROOM_MARGIN + 1;
        for (int z : zAlignments) {

            // Right and left candidates share the existing box's Z centre; south and north share
            // its X centre, so each call yields four boxes.
            candidates.add(new Box(rightMin, z, rightMin + width - 1, z + depth - 1));
            candidates.add(new Box(leftMax - width + 1, z, leftMax, z + depth - 1));
        }
        for (int x : xAlignments) {

            candidates.add(new Box(x, southMin, x + width - 1, southMin + depth - 1));
            candidates.add(new Box(x, northMax - depth + 1, x + width - 1, northMax));
        }
        return candidates;
    }

    private static boolean overlapsWithMargin(Box first, Box second) {
        // Expands the second box by the margin on both sides: minX 117 against maxX 100 passes
        // (117 > 116), but 116 counts as overlapping. A box must clear the margin on at least one
        // axis.
        return first.minX <= second.maxX + ROOM_MARGIN && first.maxX + ROOM_MARGIN >= second.minX
                && first.minZ <= second.maxZ + ROOM_MARGIN && first.maxZ + ROOM_MARGIN >= second.minZ;
    }

    private static boolean overlaps(Box first, Box second) {
        return first.minX <= second.maxX && first.maxX >= second.minX &&
                first.minZ <= second.maxZ && first.maxZ >= second.minZ;
    }

    private static int horizontalGap(Box first, Box second) {
        // Counts the empty columns between the boxes on each axis and adds the two: maxX 100
        // against minX 117 gives 16. Diagonal gaps are summed, not combined into a straight-line
        // distance.
        int x = first.maxX < second.minX ? second.minX - first.maxX - 1 :
                second.maxX < first.minX ? first.minX - second.maxX - 1 : 0;
        int z = first.maxZ < second.minZ ? second.minZ - first.maxZ - 1 :
                second.maxZ < first.minZ ? first.minZ - second.maxZ - 1 : 0;
        return x + z;
    }

    /** Inclusive block-column range occupied by one capsule. */
    private record Box(int minX, int minZ, int maxX, int maxZ) {
        /**
         * Bounds are inclusive, so 0..32 is 33 wide, and the centre is 16, rounded toward the min
         * edge.
         */
        int width() { return maxX - minX + 1; }
        int depth() { return maxZ - minZ + 1; }
        int centerX() { return minX + (maxX - minX) / 2; }
        int centerZ() { return minZ + (maxZ - minZ) / 2; }
    }

    /**
     * Mutable per-room state. Owner, structure, dimension and instance id make up its key and
     * never change; the origin changes only through moveTo and load.
     */
    static final class Instance {
        final UUID owner;
        final String structure;
        final String dimension;
        final int instanceId;
        final int slot;
        /**
         * Source-world binding written by bindSource or inheritSource; an empty source dimension
         * marks a room never bound.
         */
        String sourceDimension = "";
        long sourceSeed;
        String sourceBiome = "";
        String sourceEffects = "";
        int sourceMinY;
        int sourceHeight;
        /**
         * When set, the three offsets are subtracted from meteorite centres by
         * CapsulePieceGeometry.migrate; load sets it only if all three offsets were saved.
         */
        boolean sourceCoordinates;
        int sourceOffsetX;
        int sourceOffsetY;
        int sourceOffsetZ;
        private int originX;
        private int originZ;
        /**
         * Serialized build plan; load treats a non-empty plan as proof that bounds are known and,
         * with no saved flag, that generation is in progress.
         */
        CompoundTag plan = new CompoundTag();
        int chunk;
        int geometryVersion;
        int piece;
        int mapCursor;
        int previewCursor;
        int attempt;
        int progress;
        int cleanChunk;
        int trimChunk;
        int trimPass;
        int bedrockChunk;
        int cleanupVersion;
        long cleanCursor;
        long trimCursor;
        long bedrockCursor;
        int minX, minY, minZ, maxX, maxY, maxZ;
        boolean ready, afterPlaced, terrainCleaned, boundsKnown,
                cleanupEntitiesRemoved, completionNotified;
        boolean generating;
        int bedrockVersion, relocations;
        String phase = "planning";
        /**
         * Volatile because it is read outside the server thread.
         */
        volatile boolean planningOffThread;
        String error = "";
        /**
         * The variant candidate this room was built from and the signature of its search; both
         * empty for rooms not built from a variant.
         */
        String variantFingerprint = "";
        String variantSignature = "";
        /**
         * A 64×64 preview in row-major ints; mapCursor and previewCursor index it, which is why
         * load clamps them to 0..4096.
         */
        final int[] pixels = new int[64 * 64];

        Instance(UUID owner, String structure, String dimension, int instanceId, int slot,
                 boolean legacyOrigin) {
            this.owner = owner; this.structure = structure; this.dimension = dimension;
            this.instanceId = Math.max(0, instanceId); this.slot = slot;
            int spacing = legacyOrigin ? LEGACY_ROOM_SPACING : ROOM_SPACING;
            // Column is slot modulo 100 and row is slot divided by 100, so slots 0..9999 fill a
            // 100×100 grid from 2,000,000 on each axis.
            originX = 2_000_000 + slot % 100 * spacing;
            originZ = 2_000_000 + slot / 100 * spacing;
        }

        String key() { return CapsuleInstances.key(owner, structure, dimension, instanceId); }
        int x() { return originX; }
        int z() { return originZ; }

        /**
         * Writes every field, including derived flags, so load reads them back rather than
         * inferring them.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("owner", owner); tag.putString("structure", structure); tag.putString("dimension", dimension);
            tag.putInt("instance_id", instanceId);
            tag.putString("source_dimension", sourceDimension);
            tag.putLong("source_seed", sourceSeed);
            tag.putString("source_biome", sourceBiome);
            tag.putString("source_effects", sourceEffects);
            tag.putInt("source_min_y", sourceMinY);
            tag.putInt("source_height", sourceHeight);
            tag.putBoolean("source_coordinates", sourceCoordinates);
            tag.putIntArray("source_offset", new int[] { sourceOffsetX, sourceOffsetY, sourceOffsetZ });
            tag.putInt("slot", slot); tag.putInt("origin_x", originX); tag.putInt("origin_z", originZ);
            tag.put("plan", plan); tag.putInt("chunk", chunk); tag.putInt("piece", piece);
            tag.putInt("map_cursor", mapCursor); tag.putInt("preview_cursor", previewCursor);
            tag.putLong("clean_cursor", cleanCursor); tag.putLong("bedrock_cursor", bedrockCursor);
            tag.putLong("trim_cursor", trimCursor);
            tag.putInt("clean_chunk", cleanChunk);
            tag.putInt("trim_chunk", trimChunk);
            tag.putInt("trim_pass", trimPass);
            tag.putInt("bedrock_chunk", bedrockChunk);
            tag.putInt("cleanup_version", cleanupVersion);
            tag.putInt("geometry_version", geometryVersion);
            tag.putInt("progress", progress);
            tag.putBoolean("after_placed", afterPlaced); tag.putBoolean("completion_notified", completionNotified);
            tag.putBoolean("generating", generating);
            tag.putBoolean("terrain_cleaned", terrainCleaned);
            tag.putBoolean("cleanup_entities_removed", cleanupEntitiesRemoved);
            tag.putBoolean("bounds_known", boundsKnown); tag.putInt("relocations", relocations);
            tag.putInt("bedrock_version", bedrockVersion); tag.putBoolean("planning_off_thread", planningOffThread);
            tag.putInt("attempt", attempt); tag.putBoolean("ready", ready); tag.putString("phase", phase);
            tag.putIntArray("pixels", pixels); tag.putString("error", error);
            tag.putString("variant_fingerprint", variantFingerprint);
            tag.putString("variant_signature", variantSignature);
            tag.putIntArray("bounds", new int[] { minX, minY, minZ, maxX, maxY, maxZ });
            return tag;
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putInt("next", nextSlot);
        ListTag list = new ListTag();
        rooms.values().forEach(room -> list.add(room.save()));
        tag.put("rooms", list);
        return tag;
    }

    /**
     * Reads saved rooms, migrating old target dimensions and renumbering
     * instances whose keys would collide.
     */
    private static CapsuleInstances load(CompoundTag tag, HolderLookup.Provider provider) {
        CapsuleInstances data = new CapsuleInstances();
        data.nextSlot = Math.max(0, tag.getInt("next"));
        boolean migrated = false;
        // Type 10 selects compound entries; entries of other types are skipped.
        for (Tag element : tag.getList("rooms", 10)) {
            CompoundTag entry = (CompoundTag) element;
            // Entries without an owner or with a slot outside 0..9999 are dropped, which keeps
            // slots inside the 100×100 grid.
            if (!entry.hasUUID("owner") || entry.getInt("slot") < 0 ||
                    entry.getInt("slot") >= 10_000) continue;
            // Type 3 requires int tags; without both origins the room falls back to the
            // legacy-spacing origin from its slot.
            boolean hasOrigin = entry.contains("origin_x", 3) && entry.contains("origin_z", 3);
            int instanceId = entry.contains("instance_id", 3) ?
                    Math.max(0, entry.getInt("instance_id")) : 0;
            UUID owner = entry.getUUID("owner");
            String structure = entry.getString("structure");
            String storedDimension = entry.getString("dimension");
            String dimension = migrateTargetDimension(storedDimension);
            migrated |= !storedDimension.equals(dimension);

            // Two saved rooms that migrate to one key keep both: an old overworld room and a
            // capsule_overworld room, both with id 0, become ids 0 and 1.
            while (data.rooms.containsKey(key(owner, structure, dimension, instanceId))) {
                instanceId++;
            }
            Instance room = new Instance(
                    owner, structure, dimension, instanceId,
                    entry.getInt("slot"), !hasOrigin);
            room.sourceDimension = entry.getString("source_dimension");
            room.sourceSeed = entry.getLong("source_seed");
            room.sourceBiome = entry.getString("source_biome");
            room.sourceEffects = entry.getString("source_effects");
            room.sourceMinY = entry.getInt("source_min_y");
            room.sourceHeight = entry.getInt("source_height");
            int[] sourceOffset = entry.getIntArray("source_offset");
            if (entry.getBoolean("source_coordinates") && sourceOffset.length == 3) {
                room.sourceCoordinates = true;
                room.sourceOffsetX = sourceOffset[0];
                room.sourceOffsetY = sourceOffset[1];
                room.sourceOffsetZ = sourceOffset[2];
            }
            // A saved origin overrides the slot-derived one, keeping rooms that allocateAdjacent
            // moved where they were.
            if (hasOrigin) { room.originX = entry.getInt("origin_x"); room.originZ = entry.getInt("origin_z"); }
            room.plan = entry.getCompound("plan");
            room.chunk = Math.max(0, entry.getInt("chunk"));
            room.piece = Math.max(0, entry.getInt("piece"));
            room.attempt = Math.max(0, entry.getInt("attempt"));
            room.cleanCursor = Math.max(0, entry.getLong("clean_cursor"));
            room.trimCursor = Math.max(0, entry.getLong("trim_cursor"));
            room.bedrockCursor = Math.max(0, entry.getLong("bedrock_cursor"));
            room.cleanChunk = Math.max(0, entry.getInt("clean_chunk"));
            room.cleanupVersion = Math.max(0, entry.getInt("cleanup_version"));
            room.geometryVersion = Math.max(0, entry.getInt("geometry_version"));
            // Clamping keeps corrupted values in range: progress stays in 0..99 and the trim pass
            // in 0..7.
            room.progress = Math.clamp(entry.getInt("progress"), 0, 99);
            room.trimChunk = Math.max(0, entry.getInt("trim_chunk"));
            room.trimPass = Math.clamp(entry.getInt("trim_pass"), 0, 7);
            room.bedrockChunk = Math.max(0, entry.getInt("bedrock_chunk"));
            room.mapCursor = Math.clamp(entry.getInt("map_cursor"), 0, 64 * 64);
            room.ready = entry.getBoolean("ready");

            // Older saves have no completion flag, so ready rooms are treated as already
            // announced.
            room.completionNotified = entry.contains("completion_notified") ?
                    entry.getBoolean("completion_notified") : room.ready;
            room.previewCursor = Math.clamp(entry.getInt("preview_cursor"), 0, 64 * 64);
            room.afterPlaced = entry.getBoolean("after_placed");
            room.terrainCleaned = entry.getBoolean("terrain_cleaned");
            room.cleanupEntitiesRemoved = entry.getBoolean("cleanup_entities_removed");
            room.boundsKnown = entry.getBoolean("bounds_known");
            room.relocations = Math.max(0, entry.getInt("relocations"));
            room.bedrockVersion = Math.max(0, entry.getInt("bedrock_version"));
            // Without a saved phase, the phase is derived from ready alone.
            room.phase = entry.contains("phase", Tag.TAG_STRING) ? entry.getString("phase") :
                    room.ready ? "ready" : "placing";
            room.planningOffThread = entry.getBoolean("planning_off_thread");
            room.error = entry.getString("error");
            room.variantFingerprint = entry.getString("variant_fingerprint");
            room.variantSignature = entry.getString("variant_signature");

            int[] pixels = entry.getIntArray("pixels");
            // Without a saved flag, a planned room that is neither ready nor failed is still generating.
            room.generating = entry.contains("generating") ? entry.getBoolean("generating") :
                    !room.ready && room.error.isEmpty() && !room.plan.isEmpty();
            // A preview of any other length is ignored, and the preview stays zero-filled.
            if (pixels.length == room.pixels.length) {
                System.arraycopy(pixels, 0, room.pixels, 0, pixels.length);
            }
            int[] bounds = entry.getIntArray("bounds");
            if (bounds.length == 6) {
                room.minX = bounds[0]; room.minY = bounds[1]; room.minZ = bounds[2];
                room.maxX = bounds[3]; room.maxY = bounds[4]; room.maxZ = bounds[5];
                // Bounds count as known once a plan exists or any saved bound is non-zero.
                room.boundsKnown |= !room.plan.isEmpty() || Arrays.stream(bounds).anyMatch(value -> value != 0);
            }
            data.rooms.put(room.key(), room);
            // Keeps new allocations past every loaded slot, even if the saved counter was lower.
            data.nextSlot = Math.max(data.nextSlot, room.slot + 1);
        }
        // A migrated dimension marks the data dirty so the new keys are written on the next save;
        // a renumbering alone does not.
        if (migrated) data.setDirty();
        return data;
    }

    /** Maps an old target dimension to the matching capsule dimension family. */
    private static String migrateTargetDimension(String dimension) {
        // The three vanilla dimensions and the starfield id map directly; other ids are classified
        // by their path below.
        String normalized = switch (dimension) {
            case "minecraft:overworld", "useless_stretcher:two_i_starfield" ->
                    "useless_stretcher:capsule_overworld";
            case "minecraft:the_nether" -> "useless_stretcher:capsule_nether";
            case "minecraft:the_end" -> "useless_stretcher:capsule_end";
            default -> dimension;
        };
        // Dimensions that were mapped directly, or that are already capsule dimensions, are
        // returned as they stand.
        if (!normalized.equals(dimension) ||
                dimension.startsWith("useless_stretcher:capsule_")) return normalized;
        // The path after the colon, or the whole string when there is no colon, is matched by
        // substring: "nether" or "hell" is checked before "end", so "somemod:nether_end" maps to
        // nether and "somemod:legends" maps to end.
        String path = dimension.substring(dimension.indexOf(':') + 1);
        if (path.contains("nether") || path.contains("hell")) {
            return "useless_stretcher:capsule_nether";
        }
        if (path.contains("end")) return "useless_stretcher:capsule_end";
        return "useless_stretcher:capsule_overworld";
    }
}
