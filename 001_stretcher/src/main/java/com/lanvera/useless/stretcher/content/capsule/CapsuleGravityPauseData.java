/*
 * Stores one pause record per room key in one of two modes: an in-memory map persisted as a single
 * SavedData payload, or, when a directory is given, one shard file per room named by the SHA-256
 * of its key. In directory mode a room is read from its shard if one exists, otherwise from a
 * legacy combined file whose parse is cached by a size, timestamp and file-key stamp. put
 * validates the record, takes a per-room file lock, re-reads under it, archives a resumed record
 * or checks the status transition, writes through a temporary file and atomic move, then reads
 * back to confirm. Encoding and decoding run under byte budgets with an exact round-trip check.
 */
package com.lanvera.useless.stretcher.content.capsule;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Durable, room-scoped evidence for gravity pauses. Each room's record is stored in one atomically
 * written, hash-checked shard, so failures in one room cannot block updates for another room.
 */
public final class CapsuleGravityPauseData extends SavedData {
    public static final String NAME = "useless_stretcher_capsule_gravity_pauses";
    public static final int FORMAT = 1;
    /**
     * Version of the shard envelope built by envelope and demanded by readShard; distinct from
     * FORMAT, which versions the records and the combined payload.
     */
    private static final int SHARD_FORMAT = 2;
    /**
     * Caps a shard or archive file on disk and the encoded output of encodeChecked;
     * mutationBlockedReason reserves space for two writes of this size.
     */
    public static final long MAX_SHARD_FILE_BYTES = 2L * 1024 * 1024;
    /**
     * Accounting quota handed to NbtAccounter when a shard, archive or encoded buffer is decoded.
     */
    public static final long MAX_SHARD_NBT_BYTES = 16L * 1024 * 1024;
    /**
     * Enforced by put for new keys and by load on the whole map; replacing an existing key is
     * still allowed at the cap.
     */
    public static final int MAX_MEMORY_RECORDS = 256;
    /**
     * archivePlan rejects a new archive once a room directory holds this many entries or the byte
     * total below would be exceeded.
     */
    public static final int MAX_ARCHIVES_PER_ROOM = 32;
    public static final long MAX_ARCHIVE_BYTES_PER_ROOM = 32L * 1024 * 1024;
    /**
     * Margin requireFreeSpace keeps on top of three times the bytes being written.
     */
    private static final long MIN_FREE_BYTES = 16L * 1024 * 1024;
    /**
     * Looser limits used only for the legacy combined file and readStoredFile, which hold every
     * room at once.
     */
    private static final long MAX_LEGACY_FILE_BYTES = 64L * 1024 * 1024;
    private static final long MAX_LEGACY_NBT_BYTES = 256L * 1024 * 1024;
    /**
     * load and legacy() demand exactly this key set, so any extra top-level key blocks the
     * payload.
     */
    private static final Set<String> ROOT_KEYS = Set.of("format", "records");
    private static final Set<String> SHARD_ENVELOPE_KEYS = Set.of("data");
    private static final Set<String> SHARD_KEYS = Set.of("format", "key", "record", "record_hash");
    /**
     * The only record fields a same-pause transition may change; every other existing field must
     * stay identical, and new fields may be added.
     */
    private static final Set<String> MUTABLE_RECORD_KEYS = Set.of("status", "category", "cleanup");
    /**
     * Keys understood inside cleanup and its tickets; keys outside these sets in an old record
     * must be carried over unchanged by preserveOpaqueCleanup.
     */
    private static final Set<String> CLEANUP_KEYS = Set.of("complete", "dimension", "tickets", "planner");
    private static final Set<String> TICKET_KEYS = Set.of("type", "x", "z", "radius", "released", "error");
    private static final Set<String> STATUSES = Set.of("paused", "claimed", "aborted", "resumed");
    /**
     * One instance per server, created lazily by get; weak keys let the entry be dropped with its
     * server, and access is guarded by get being static synchronized.
     */
    private static final Map<MinecraftServer, CapsuleGravityPauseData> CACHE = new WeakHashMap<>();
    /**
     * Null selects in-memory mode; non-null selects per-room shard files under this directory.
     */
    private final Path directory;
    /**
     * Used only in in-memory mode; TreeMap keeps keys sorted, so memoryPayload emits records in
     * key order.
     */
    private final Map<String, CompoundTag> records = new TreeMap<>();
    /**
     * Empty means writable; in directory mode per-room reasons come from readRoom instead.
     */
    private String blockedReason = "";
    /**
     * Copies kept by blocked() and loadStoredRoot so a rejected payload or root can still be
     * inspected.
     */
    private CompoundTag opaquePayload;
    private CompoundTag opaqueEnvelope;
    /**
     * Cache of the last legacy-file parse: the stamp detects a changed file, the weak reference
     * lets the parsed tree be reclaimed, and legacyAbsent records that the file was missing.
     */
    private LegacyStamp legacyStamp;
    private WeakReference<CompoundTag> legacyRoot = new WeakReference<>(null);
    private String legacyReason = "";
    private boolean legacyAbsent;

    /**
     * In-memory instance used by load and blocked; it starts empty and writable.
     */
    public CapsuleGravityPauseData() { directory = null; }
    private CapsuleGravityPauseData(Path directory) {
        // Stored absolute and normalized so derived shard, lock and archive paths share one stable
        // parent.
        this.directory = Objects.requireNonNull(directory, "directory").toAbsolutePath().normalize();
    }

    /**
     * Returns the cached instance for the server, creating a directory-mode instance on first
     * call.
     */
    public static synchronized CapsuleGravityPauseData get(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        return CACHE.computeIfAbsent(server, ignored -> {
            // Shards, lock files, archives and the legacy file all live in the world's data
            // folder.
            Path root = server.getWorldPath(LevelResource.ROOT).resolve("data");
            return new CapsuleGravityPauseData(root);
        });
    }

    /** Opens a file-backed journal rooted at the given directory. */
    static CapsuleGravityPauseData openDirectory(Path directory) {
        return new CapsuleGravityPauseData(directory);
    }

    /**
     * In directory mode only a legacy-file problem makes the whole journal read-only; a broken
     * shard affects only its room, via isReadOnly(key).
     */
    public synchronized boolean isReadOnly() {
        return directory == null ? !blockedReason.isEmpty() : !legacy().reason.isEmpty();
    }

    public synchronized String blockedReason() {
        return directory == null ? blockedReason : legacy().reason;
    }

    /**
     * True when the legacy file exists but is unsafe, unreadable, over budget or malformed; an
     * absent legacy file yields false.
     */
    public synchronized boolean hasUnresolvedLegacy() {
        return directory != null && !legacy().reason.isEmpty();
    }

    /**
     * Anything present at the shard path, including a non-regular entry, counts as a shard here,
     * since notExists is false for any existing or undeterminable path.
     */
    public synchronized boolean hasShard(String key) {
        Objects.requireNonNull(key, "key");
        return directory != null && !Files.notExists(shardPath(key), LinkOption.NOFOLLOW_LINKS);
    }

    /**
     * True when this room would read from the legacy file and only that file's problem blocks it;
     * an unsafe directory gives false even though legacy() would report a reason.
     */
    public synchronized boolean blockedOnlyByLegacy(String key) {
        return directory != null && Files.notExists(shardPath(key), LinkOption.NOFOLLOW_LINKS)
                && safeDirectoryForRead() && !legacy().reason.isEmpty();
    }

    public synchronized boolean isReadOnly(String key) {
        return !blockedReason(key).isEmpty();
    }

    /**
     * The room's reason comes from its shard if present, else from the legacy file or its entry
     * for this key.
     */
    public synchronized String blockedReason(String key) {
        Objects.requireNonNull(key, "key");
        if (directory == null) return blockedReason;
        return readRoom(key).reason;
    }

    /** @return an empty string when every journal path needed for this room will accept an atomic update. */
    public synchronized String mutationBlockedReason(String key) {
        Objects.requireNonNull(key, "key");
        if (directory == null) return blockedReason;
        RoomRead room = readRoom(key);
        if (!room.reason.isEmpty()) return room.reason;
        try {
            writablePath(directory, true);
            writablePath(shardPath(key), false);
            writablePath(directory.resolve(baseName(key) + ".lock"), false);
            // A resumed record will be archived by put, so the archive directory and target are
            // checked too; archivePlan throws here when the room's archive quota is reached or the
            // target collides.
            if (room.record != null && "resumed".equals(room.record.getString("status"))) {
                byte[] existingRecord = encodeChecked(envelope(key, room.record));
                ArchivePlan plan = archivePlan(key, room.record, existingRecord.length);
                writablePath(plan.target.getParent(), true);
                if (!plan.exists) writablePath(plan.target, false);
            }
            // Reserves for two shard-sized writes: 16 MiB plus 3 × 4 MiB, so 28 MiB of usable
            // space is needed.
            requireFreeSpace(MAX_SHARD_FILE_BYTES * 2L);
            return "";
        } catch (IOException | RuntimeException e) {
            return "room_mutation_capacity_or_permissions";
        }
    }

    public synchronized boolean mayStartNewWork(String key) {
        return mutationBlockedReason(key).isEmpty();
    }

    /**
     * Returns a copy in both modes so callers cannot change stored state by mutating the result.
     */
    public synchronized CompoundTag find(String key) {
        Objects.requireNonNull(key, "key");
        if (directory != null) {
            RoomRead room = readRoom(key);
            return room.record == null ? null : room.record.copy();
        }
        CompoundTag record = records.get(key);
        return record == null ? null : record.copy();
    }

    /**
     * Atomically writes one room's record; shards of other rooms are untouched. Fails with an
     * IllegalStateException when the room is read-only, locked, or the transition is not allowed.
     */
    public synchronized void put(String key, CompoundTag record) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(record, "record");
        // In-memory mode: changes only the map and marks the data dirty; save writes it later.
        if (directory == null) {
            if (isReadOnly()) throw new IllegalStateException("Read-only capsule gravity pause journal: " + blockedReason);
            // An equal record is a no-op, so setDirty is not called for it.
            if (record.equals(records.get(key))) return;
            if (!records.containsKey(key) && records.size() >= MAX_MEMORY_RECORDS) {
                throw new IllegalStateException("In-memory pause record count budget exceeded");
            }
            // Encodes the whole payload with the new record before committing; if it exceeds the
            // budget, encodeChecked throws and the map is left unchanged.
            CompoundTag payload = memoryPayload();
            payload.getCompound("records").put(key, record);
            encodeChecked(payload);
            CompoundTag copy = record.copy();
            records.put(key, copy);
            setDirty();
            return;
        }
        // Directory mode validates format, key, status and a canonical pause UUID before any disk
        // access.
        if (!knownRecord(key, record)) {
            throw new IllegalStateException("Unknown or malformed new room record");
        }
        // Encoding first means an oversized or non-round-tripping record fails before the lock is
        // taken.
        byte[] encoded = encodeChecked(envelope(key, record));
        try {
            // Early rejection outside the lock; the room is read again at 205 because another
            // process may change it before the lock is held.
            RoomRead room = readRoom(key);
            if (!room.reason.isEmpty()) throw new IOException("Room journal is read-only: " + room.reason);
            ensureDirectory(directory);
            // A separate lock file per room lets different rooms be written concurrently.
            Path lockPath = directory.resolve(baseName(key) + ".lock");
            if (Files.exists(lockPath, LinkOption.NOFOLLOW_LINKS) && !Files.isRegularFile(lockPath, LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException("Non-regular room lock");
            }
            // tryLock does not wait; a lock held by another process gives null, and an overlapping
            // lock held in this JVM throws a runtime exception, both ending in the
            // IllegalStateException below.
            try (FileChannel lockChannel = FileChannel.open(lockPath, StandardOpenOption.CREATE, StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS);
                 FileLock lock = lockChannel.tryLock()) {
                if (lock == null) throw new IOException("Room journal is locked");
                room = readRoom(key);
                if (!room.reason.isEmpty()) throw new IOException("Room journal is read-only: " + room.reason);
                // An identical record already in a shard needs no write; one that came from the
                // legacy file is still written, which moves that room into its own shard.
                if (room.record != null && room.record.equals(record)) {
                    if (room.shard) return;
                } else if (room.record != null) {
                    // A resumed record is terminal: it is archived first, and the new record is
                    // then written without a transition check.
                    if ("resumed".equals(room.record.getString("status"))) {
                        archive(key, room.record);
                    } else {
                        // Any other existing record may only advance under the same pause, with
                        // its evidence fields preserved.
                        requireSameEvidenceTransition(room.record, record);
                    }
                }
                requireFreeSpace(encoded.length);
                atomicWrite(shardPath(key), encoded, true);
                // Reads the shard back through the normal validation path; a mismatch turns the
                // write into a failure even though the file was replaced.
                RoomRead confirmed = readShard(key);
                if (!confirmed.reason.isEmpty() || confirmed.record == null || !record.equals(confirmed.record)) {
                    throw new IOException("Room journal read-back did not confirm the accepted record");
                }
            }
        } catch (IOException | RuntimeException e) {
            // Wraps every disk and validation failure; the lock and channel are released by
            // try-with-resources first.
            throw new IllegalStateException("Cannot durably update capsule gravity pause room " + key, e);
        }
    }

    /**
     * Allows an unchanged status, paused to claimed, or claimed to resumed or aborted, under the
     * same pause string; paused straight to resumed is rejected. Every previous key must remain,
     * and keys outside status, category and cleanup must keep an equal fingerprint.
     */
    private static void requireSameEvidenceTransition(CompoundTag previous, CompoundTag next) {
        if (!previous.getString("pause").equals(next.getString("pause"))) {
            throw new IllegalStateException("Cannot overwrite unfinished or failed pause evidence");
        }
        String oldStatus = previous.getString("status");
        String newStatus = next.getString("status");
        if (!(oldStatus.equals(newStatus)
                || (oldStatus.equals("paused") && newStatus.equals("claimed"))
                || (oldStatus.equals("claimed") && (newStatus.equals("resumed") || newStatus.equals("aborted"))))) {
            throw new IllegalStateException("Invalid durable pause transition " + oldStatus + " -> " + newStatus);
        }
        for (String key : previous.getAllKeys()) {
            if (!(next.contains(key) && (MUTABLE_RECORD_KEYS.contains(key) || sameTag(previous.get(key), next.get(key))))) {
                throw new IllegalStateException("Cannot remove or replace existing pause evidence field: " + key);
            }
        }
        preserveOpaqueCleanup(previous.get("cleanup"), next.get("cleanup"));
    }

    /**
     * Cleanup may change, but fields this code does not understand may not be lost. An absent old
     * cleanup allows anything; otherwise both must be compounds, unknown cleanup keys must
     * survive, and each old ticket carrying extra keys must reappear, matched by type, x, z and
     * radius, with those extra keys unchanged. A ticket with only known keys may be dropped or
     * edited freely.
     */
    private static void preserveOpaqueCleanup(Tag oldCleanup, Tag newCleanup) {
        if (sameTag(oldCleanup, newCleanup) || oldCleanup == null) return;
        if (!(oldCleanup instanceof CompoundTag oldCompound && newCleanup instanceof CompoundTag newCompound)) {
            throw new IllegalStateException("Cannot replace opaque cleanup evidence");
        }
        preserveUnknownFields(oldCompound, newCompound, CLEANUP_KEYS);
        Tag oldTickets = oldCompound.get("tickets");
        Tag newTickets = newCompound.get("tickets");
        if (sameTag(oldTickets, newTickets) || oldTickets == null) return;
        if (!(oldTickets instanceof ListTag oldList && newTickets instanceof ListTag newList)) {
            throw new IllegalStateException("Cannot replace opaque cleanup ticket evidence");
        }
        for (Tag oldTag : oldList) {
            if (!(oldTag instanceof CompoundTag oldTicket)) {
                throw new IllegalStateException("Cannot replace unknown cleanup ticket type");
            }
            if (TICKET_KEYS.containsAll(oldTicket.getAllKeys())) continue;
            CompoundTag selected = null;
            // Takes the first compound candidate with matching coordinates; non-compound entries
            // in the new list are skipped.
            for (Tag candidateTag : newList) {
                if (!(candidateTag instanceof CompoundTag candidate)) continue;
                if (sameTag(oldTicket.get("type"), candidate.get("type"))
                        && sameTag(oldTicket.get("x"), candidate.get("x"))
                        && sameTag(oldTicket.get("z"), candidate.get("z"))
                        && sameTag(oldTicket.get("radius"), candidate.get("radius"))) {
                    selected = candidate;
                    break;
                }
            }
            if (selected == null) {
                throw new IllegalStateException("Cannot discard an extended cleanup ticket");
            }
            preserveUnknownFields(oldTicket, selected, TICKET_KEYS);
        }
    }

    private static void preserveUnknownFields(CompoundTag old, CompoundTag next, Set<String> knownKeys) {
        for (String key : old.getAllKeys()) {
            if (!knownKeys.contains(key) && !sameTag(old.get(key), next.get(key))) {
                throw new IllegalStateException("Cannot discard opaque cleanup extension: " + key);
            }
        }
    }

    /**
     * Compares through the fingerprint hash instead of Tag.equals, so sameness here is whatever
     * CapsuleGravityFingerprint.hash treats as equal; two nulls are the same, null and non-null
     * are not.
     */
    private static boolean sameTag(Tag left, Tag right) {
        return left == null
                ? right == null
                : right != null && CapsuleGravityFingerprint.hash(left).equals(CapsuleGravityFingerprint.hash(right));
    }

    /**
     * Expose the opaque copies kept for blocked payloads; both are null for a valid load.
     */
    public synchronized CompoundTag inspectPayload() { return opaquePayload == null ? null : opaquePayload.copy(); }
    public synchronized CompoundTag inspectEnvelope() { return opaqueEnvelope == null ? null : opaqueEnvelope.copy(); }
    /**
     * In directory mode the room's shard payload or legacy payload is returned whether or not it
     * was valid.
     */
    public synchronized CompoundTag inspectPayload(String key) {
        if (directory == null) return inspectPayload();
        RoomRead room = readRoom(key);
        return room.payload == null ? null : room.payload.copy();
    }
    public synchronized CompoundTag inspectEnvelope(String key) {
        if (directory == null) return inspectEnvelope();
        RoomRead room = readRoom(key);
        return room.envelope == null ? null : room.envelope.copy();
    }

    /**
     * Only the in-memory mode is saved through SavedData; directory mode writes each room in put,
     * so a global save would bypass the per-room checks.
     */
    public synchronized CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        if (directory != null) {
            throw new IllegalStateException("Room journals are atomically persisted individually; global save is forbidden");
        }
        if (isReadOnly()) {
            throw new IllegalStateException("Refusing to rewrite capsule gravity pause journal: " + blockedReason);
        }
        // Trial-encodes a copy with format and records so a budget or round-trip failure throws
        // before the caller's tag is modified.
        CompoundTag source = tag.copy();
        CompoundTag payload = memoryPayload();
        source.putInt("format", FORMAT);
        source.put("records", payload.get("records"));
        encodeChecked(source);
        tag.putInt("format", FORMAT);
        tag.put("records", payload.get("records"));
        return tag;
    }

    /**
     * Builds a fresh payload of deep copies, so encoding or handing it out cannot alias the live
     * records.
     */
    private CompoundTag memoryPayload() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("format", FORMAT);
        CompoundTag out = new CompoundTag();
        records.forEach((key, value) -> out.put(key, value.copy()));
        tag.put("records", out);
        return tag;
    }

    public static CapsuleGravityPauseData load(CompoundTag tag, HolderLookup.Provider registries) {
        return load(tag);
    }

    /** Parses a detached payload. Invalid payloads remain read-only and retain their opaque copy. */
    public static CapsuleGravityPauseData load(CompoundTag tag) {
        // Each failed check returns a blocked instance that keeps a copy of the tag and reports
        // read-only; no partial map is kept.
        if (tag == null || !tag.getAllKeys().equals(ROOT_KEYS)) {
            return blocked("invalid_payload_shape", tag, null);
        }
        if (!tag.contains("format", Tag.TAG_INT) || tag.getInt("format") != FORMAT) {
            return blocked("unsupported_format", tag, null);
        }
        if (!(tag.get("records") instanceof CompoundTag records)) {
            return blocked("invalid_record_map", tag, null);
        }
        if (records.size() > MAX_MEMORY_RECORDS) {
            return blocked("memory_record_count_budget", tag, null);
        }
        // Rejects payloads beyond the shard byte budget or that do not round-trip exactly, even
        // though no shard is written in this mode.
        try { encodeChecked(tag); } catch (RuntimeException e) { return blocked("memory_nbt_budget_or_roundtrip", tag, null); }
        CapsuleGravityPauseData data = new CapsuleGravityPauseData();
        for (String key : records.getAllKeys()) {
            // A single non-compound entry blocks the whole payload; the records copied so far are
            // discarded.
            if (!(records.get(key) instanceof CompoundTag record)) {
                return blocked("invalid_record_type", tag, null);
            }
            data.records.put(key, record.copy());
        }
        return data;
    }

    /** Parses a saved-data root whose payload sits under "data"; keeps the whole root when the payload is blocked. */
    static CapsuleGravityPauseData loadStoredRoot(CompoundTag root, HolderLookup.Provider registries) {
        // A missing root or a non-compound "data" entry is blocked with only the root retained.
        if (root == null || !(root.get("data") instanceof CompoundTag payload)) {
            return blocked("invalid_saved_data_envelope", null, root);
        }
        CapsuleGravityPauseData data = load(payload, registries);
        // The full root is kept only when the payload was rejected, for inspectEnvelope.
        if (data.isReadOnly()) data.opaqueEnvelope = root.copy();
        return data;
    }

    static CapsuleGravityPauseData readStoredFile(Path file, HolderLookup.Provider registries) {
        // Reads with the legacy limits; every read or parse failure maps to one reason with
        // nothing retained.
        try { return loadStoredRoot(readNbt(file, MAX_LEGACY_FILE_BYTES, MAX_LEGACY_NBT_BYTES), registries); }
        catch (IOException | RuntimeException e) { return blocked("unreadable_or_overbudget_file", null, null); }
    }

    /**
     * Builds an in-memory instance whose non-empty reason makes isReadOnly true and makes put and
     * save throw.
     */
    private static CapsuleGravityPauseData blocked(String reason, CompoundTag payload, CompoundTag root) {
        CapsuleGravityPauseData blocked = new CapsuleGravityPauseData();
        blocked.blockedReason = reason;
        blocked.opaquePayload = payload == null ? null : payload.copy();
        blocked.opaqueEnvelope = root == null ? null : root.copy();
        return blocked;
    }

    /**
     * A present shard always wins, even a broken one, whose reason then blocks the room. Without a
     * shard, a legacy problem blocks every such room, a missing file or missing entry yields no
     * record and no reason, and an entry is accepted only if it is a compound passing knownRecord.
     */
    private RoomRead readRoom(String key) {
        if (!Files.notExists(shardPath(key), LinkOption.NOFOLLOW_LINKS)) return readShard(key);
        Legacy legacy = legacy();
        if (!legacy.reason.isEmpty()) {
            return new RoomRead(null, legacy.reason, false,
                    legacy.root != null && legacy.root.get("data") instanceof CompoundTag payload ? payload : null, legacy.root);
        }
        if (legacy.root == null) return new RoomRead(null, "", false, null, null);
        CompoundTag payload = legacy.root.getCompound("data");
        Tag value = payload.getCompound("records").get(key);
        if (value == null) return new RoomRead(null, "", false, null, null);
        if (!(value instanceof CompoundTag record)) {
            return new RoomRead(null, "legacy_record_type", false, payload, legacy.root);
        }
        return new RoomRead(record, knownRecord(key, record) ? "" : "legacy_record_unknown_or_malformed",
                false, payload, legacy.root);
    }

    private RoomRead readShard(String key) {
        CompoundTag root = null;
        CompoundTag data = null;
        try {
            // A data path that is a symbolic link or not a directory is reported as an unreadable
            // shard.
            if (!safeDirectoryForRead()) throw new IOException("Unsafe data directory");
            root = readNbt(shardPath(key), MAX_SHARD_FILE_BYTES, MAX_SHARD_NBT_BYTES);
            // Envelope and shard keys must match exactly; on a mismatch the partial tags are still
            // returned for inspection.
            if (!root.getAllKeys().equals(SHARD_ENVELOPE_KEYS)) {
                return new RoomRead(null, "shard_unknown_envelope_fields", true,
                        root.get("data") instanceof CompoundTag nested ? nested : null, root);
            }
            if (!(root.get("data") instanceof CompoundTag payload)) {
                return new RoomRead(null, "shard_envelope", true, null, root);
            }
            data = payload;
            if (!data.getAllKeys().equals(SHARD_KEYS) || !data.contains("format", Tag.TAG_INT)
                    || data.getInt("format") != SHARD_FORMAT
                    || !data.contains("key", Tag.TAG_STRING) || !key.equals(data.getString("key"))
                    || !(data.get("record") instanceof CompoundTag record)
                    || !data.contains("record_hash", Tag.TAG_STRING)) {
                return new RoomRead(data.get("record") instanceof CompoundTag value ? value : null,
                        "shard_shape_version_or_key", true, data, root);
            }
            // The stored hash must match a fresh fingerprint of the record, so an edit to the
            // record without an updated record_hash blocks the room.
            String actual = CapsuleGravityFingerprint.hash(record);
            if (!data.getString("record_hash").equals(actual)) {
                return new RoomRead(record, "shard_record_hash", true, data, root);
            }
            return new RoomRead(record, knownRecord(key, record) ? "" : "shard_record_unknown_or_malformed",
                    true, data, root);
        } catch (IOException | RuntimeException e) {
            return new RoomRead(null, "shard_unreadable_or_overbudget", true, data, root);
        }
    }

    /**
     * Requires format equal to FORMAT, a key equal to the room key, a known status and a canonical
     * UUID pause. Parsing and re-printing must reproduce the string, so an uppercase form such as
     * "123E4567-E89B-12D3-A456-426614174000" parses but fails the comparison.
     */
    private static boolean knownRecord(String key, CompoundTag data) {
        if (!(data.contains("format", Tag.TAG_INT) && data.getInt("format") == FORMAT
                && data.contains("key", Tag.TAG_STRING) && key.equals(data.getString("key"))
                && data.contains("status", Tag.TAG_STRING) && STATUSES.contains(data.getString("status"))
                && data.contains("pause", Tag.TAG_STRING))) return false;
        try { return UUID.fromString(data.getString("pause")).toString().equals(data.getString("pause")); }
        catch (IllegalArgumentException e) { return false; }
    }

    /**
     * shard is true when the result came from a shard file, which put uses to decide whether an
     * identical record still needs writing.
     */
    private record RoomRead(CompoundTag record, String reason, boolean shard,
                            CompoundTag payload, CompoundTag envelope) {}
    private record Legacy(CompoundTag root, String reason) {}
    private record LegacyStamp(long size, long modifiedMillis, String fileKey) {}
    /**
     * Returns the legacy root and reason, reusing the cached parse when the file's size,
     * modification time and file key are unchanged and either a reason or a still-reachable root
     * was cached. Early rejections and exceptions return a reason without updating the cache.
     */
    private Legacy legacy() {
        if (directory == null) return new Legacy(null, blockedReason);
        Path path = directory.resolve("useless_stretcher_capsule_gravity_pauses.dat");
        try {
            if (!safeDirectoryForRead()) return new Legacy(null, "legacy_storage_directory_unavailable");
            if (Files.notExists(path, LinkOption.NOFOLLOW_LINKS)) {
                // A missing legacy file clears the cache and is not an error.
                legacyStamp = null; legacyRoot.clear(); legacyReason = ""; legacyAbsent = true;
                return new Legacy(null, "");
            }
            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            if (!attributes.isRegularFile() || attributes.size() <= 0 || attributes.size() > MAX_LEGACY_FILE_BYTES) {
                return new Legacy(null, "legacy_unreadable_or_overbudget");
            }
            // String.valueOf turns a null file key into "null", so filesystems without file keys
            // still compare by size and time.
            LegacyStamp stamp = new LegacyStamp(attributes.size(), attributes.lastModifiedTime().toMillis(),
                    String.valueOf(attributes.fileKey()));
            CompoundTag cached = legacyRoot.get();
            if (!legacyAbsent && stamp.equals(legacyStamp) && (!legacyReason.isEmpty() || cached != null)) {
                return new Legacy(cached, legacyReason);
            }
            CompoundTag root = readNbt(path, MAX_LEGACY_FILE_BYTES, MAX_LEGACY_NBT_BYTES);
            // The legacy root must hold a "data" compound with exactly the payload keys, the
            // current format and a compound records map.
            String reason = root.get("data") instanceof CompoundTag data
                    && data.getAllKeys().equals(ROOT_KEYS)
                    && data.contains("format", Tag.TAG_INT) && data.getInt("format") == FORMAT
                    && data.get("records") instanceof CompoundTag
                    ? "" : "legacy_root_unknown_or_malformed";
            legacyStamp = stamp; legacyRoot = new WeakReference<>(root); legacyReason = reason; legacyAbsent = false;
            return new Legacy(root, reason);
        } catch (IOException | RuntimeException e) {
            return new Legacy(null, "legacy_unreadable_or_overbudget");
        }
    }

    /**
     * Saves a terminal record as an immutable, content-addressed file before its shard is
     * overwritten; an equal archive already present is accepted without writing, and the new file
     * is read back and compared.
     */
    private void archive(String key, CompoundTag record) throws IOException {
        byte[] encoded = encodeChecked(envelope(key, record));
        ArchivePlan plan = archivePlan(key, record, encoded.length);
        if (plan.exists) return;
        Path archive = plan.target.getParent();
        ensureDirectory(archive.getParent());
        ensureDirectory(archive);
        requireFreeSpace(encoded.length);
        atomicWrite(plan.target, encoded, false);
        CompoundTag confirmed = readNbt(plan.target, MAX_SHARD_FILE_BYTES, MAX_SHARD_NBT_BYTES);
        if (!confirmed.equals(envelope(key, record))) throw new IOException("Immutable room archive read-back failed");
    }

    private record ArchivePlan(Path target, boolean exists) {}

    /**
     * Archives go to archives/<key hash>/<record hash>.dat, so the same record always maps to the
     * same file. Quota example: 31 entries totalling 30 MiB plus a 1 MiB record passes, since 31 <
     * 32 and 30 MiB ≤ 32 − 1 MiB; a 32nd existing entry blocks it.
     */
    private ArchivePlan archivePlan(String key, CompoundTag record, long encodedBytes) throws IOException {
        Path root = directory.resolve("useless_stretcher_capsule_gravity_pauses_archives");
        Path roomArchive = root.resolve(keyHash(key));
        if (!Files.notExists(root, LinkOption.NOFOLLOW_LINKS) && !Files.isDirectory(root, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Non-directory archive root");
        }
        if (!Files.notExists(roomArchive, LinkOption.NOFOLLOW_LINKS) && !Files.isDirectory(roomArchive, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Non-directory room archive");
        }
        Path target = roomArchive.resolve(CapsuleGravityFingerprint.hash(record) + ".dat");
        long entries = 0;
        long bytes = 0;
        if (!Files.notExists(roomArchive, LinkOption.NOFOLLOW_LINKS)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(roomArchive)) {
                for (Path entry : stream) {
                    BasicFileAttributes attributes = Files.readAttributes(entry, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                    // Any non-regular entry in the room's archive directory stops archiving rather
                    // than being counted or skipped.
                    if (!attributes.isRegularFile()) throw new IOException("Unknown non-regular room archive entry");
                    entries++;
                    // addExact throws on overflow instead of wrapping, which also ends the update.
                    bytes = Math.addExact(bytes, attributes.size());
                    if (entries > MAX_ARCHIVES_PER_ROOM || bytes > MAX_ARCHIVE_BYTES_PER_ROOM) {
                        throw new IOException("Room archive quota already exceeded; original entries retained");
                    }
                }
            }
        }
        if (!Files.notExists(target, LinkOption.NOFOLLOW_LINKS)) {
            CompoundTag existing = readNbt(target, MAX_SHARD_FILE_BYTES, MAX_SHARD_NBT_BYTES);
            // An existing file under the same hash must hold exactly this envelope; otherwise the
            // archive is refused.
            if (!existing.equals(envelope(key, record))) throw new IOException("Immutable room archive collision");
            return new ArchivePlan(target, true);
        }
        // Writing the byte check as a subtraction avoids overflow in bytes + encodedBytes.
        if (entries >= MAX_ARCHIVES_PER_ROOM || bytes > MAX_ARCHIVE_BYTES_PER_ROOM - encodedBytes) {
            throw new IOException("Room archive quota reached; existing terminal record retained");
        }
        return new ArchivePlan(target, false);
    }

    /**
     * Needs 16 MiB plus three times the write size; a 1 MiB shard needs 19 MiB usable. The file
     * store is taken from the nearest existing ancestor because the data directory may not exist
     * yet.
     */
    private void requireFreeSpace(long additionalBytes) throws IOException {
        long required = Math.addExact(MIN_FREE_BYTES, additionalBytes * 3L);
        if (Files.getFileStore(nearestExisting(directory)).getUsableSpace() < required) {
            throw new IOException("Insufficient free space for durable room update");
        }
    }

    /**
     * An existing path must be a writable real file or directory as requested and not a link; an
     * absent path passes if its nearest existing ancestor is a writable real directory.
     */
    private static void writablePath(Path path, boolean directory) throws IOException {
        if (!Files.notExists(path, LinkOption.NOFOLLOW_LINKS)) {
            if (Files.isSymbolicLink(path) || !Files.isWritable(path)
                    || directory && !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)
                    || !directory && !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException("Journal path is not writable or has unknown type");
            }
            return;
        }
        Path parent = nearestExisting(path.getParent());
        if (Files.isSymbolicLink(parent) || !Files.isDirectory(parent, LinkOption.NOFOLLOW_LINKS)
                || !Files.isWritable(parent)) {
            throw new IOException("Journal parent is not writable");
        }
    }

    /**
     * Walks up to the first existing ancestor; reaching the filesystem root without one, or
     * landing on a symbolic link, throws.
     */
    private static Path nearestExisting(Path path) throws IOException {
        Path cursor = path;
        while (cursor != null && Files.notExists(cursor, LinkOption.NOFOLLOW_LINKS)) cursor = cursor.getParent();
        if (cursor == null || Files.isSymbolicLink(cursor)) {
            throw new IOException("Unknown journal filesystem");
        }
        return cursor;
    }

    /**
     * Writes to a hidden, uniquely named temporary file in the target's directory so the move
     * stays on one filesystem, forces data and metadata to disk, then moves it into place
     * atomically. The finally block removes the temporary file only when the move did not happen.
     */
    private static void atomicWrite(Path target, byte[] bytes, boolean replaceExisting) throws IOException {
        Path parent = target.getParent();
        ensureDirectory(parent);
        if (!Files.notExists(target, LinkOption.NOFOLLOW_LINKS)
                && !Files.isRegularFile(target, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Non-regular target");
        }
        // Archive writes pass false, so an existing target is refused instead of replaced.
        if (!replaceExisting && !Files.notExists(target, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Immutable target already exists");
        }
        Path temporary = parent.resolve("." + target.getFileName() + "." + UUID.randomUUID() + ".tmp");
        try {
            try (FileChannel channel = FileChannel.open(temporary, StandardOpenOption.CREATE_NEW,
                    StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS)) {
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                while (buffer.hasRemaining()) channel.write(buffer);
                channel.force(true);
            }
            try {
                if (replaceExisting) {
                    Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                } else {
                    Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE);
                }
            } catch (AtomicMoveNotSupportedException e) {
                throw new IOException("Atomic room move is required; no non-atomic fallback", e);
            }
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    /**
     * Creates missing parents, then refuses a result that is a symbolic link or not a directory.
     */
    private static void ensureDirectory(Path directory) throws IOException {
        if (Files.notExists(directory, LinkOption.NOFOLLOW_LINKS)) Files.createDirectories(directory);
        if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS) || Files.isSymbolicLink(directory)) {
            throw new IOException("Journal directory is not a real directory: " + directory);
        }
    }

    /**
     * A missing directory counts as readable, since reads from it then find no files.
     */
    private boolean safeDirectoryForRead() {
        return Files.notExists(directory, LinkOption.NOFOLLOW_LINKS)
                || Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)
                && !Files.isSymbolicLink(directory);
    }

    private Path shardPath(String key) { return directory.resolve(baseName(key) + ".dat"); }
    private static String baseName(String key) {
        return "useless_stretcher_capsule_gravity_pauses_room_" + keyHash(key);
    }

    /**
     * Lowercase hex SHA-256 of the UTF-8 key, 64 characters, so file names never contain
     * characters taken from the key.
     */
    static String keyHash(String key) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(key.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }
    /**
     * Same naming as the instance shardPath, for callers holding only a directory.
     */
    static Path shardPath(Path directory, String key) {
        return directory.resolve(baseName(key) + ".dat");
    }

    /**
     * Produces the exact shape readShard accepts, with the record copied and its fingerprint
     * stored alongside it.
     */
    private static CompoundTag envelope(String key, CompoundTag record) {
        CompoundTag shard = new CompoundTag();
        shard.putInt("format", SHARD_FORMAT); shard.putString("key", key);
        shard.put("record", record.copy()); shard.putString("record_hash", CapsuleGravityFingerprint.hash(record));
        CompoundTag root = new CompoundTag(); root.put("data", shard);
        return root;
    }
    /**
     * Serves as both budget gate and fidelity check: writes uncompressed NBT capped at the shard
     * file size, decodes it again under the shard limits and compares fingerprints, turning any
     * failure into an IllegalStateException.
     */
    private static byte[] encodeChecked(CompoundTag root) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (DataOutputStream data = new DataOutputStream(new LimitedOutput(out, MAX_SHARD_FILE_BYTES))) {
                NbtIo.write(root, data);
            }
            byte[] bytes = out.toByteArray();
            CompoundTag decoded = decode(new ByteArrayInputStream(bytes), MAX_SHARD_FILE_BYTES,
                    MAX_SHARD_NBT_BYTES);
            if (!CapsuleGravityFingerprint.hash(root).equals(CapsuleGravityFingerprint.hash(decoded))) {
                throw new IOException("NBT round-trip changed room evidence") ;
            }
            return bytes;
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Room evidence exceeds read/write budget or cannot round-trip exactly", e);
        }
    }
    /**
     * Checks type and size without following links, then sniffs the first two bytes; 31 and 139
     * are the gzip header, and anything else is read as raw NBT.
     */
    private static CompoundTag readNbt(Path path, long maxFileBytes, long maxNbtBytes) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        if (!attributes.isRegularFile() || attributes.size() <= 0 || attributes.size() > maxFileBytes) {
            throw new IOException("Non-regular, empty or oversized NBT file");
        }
        try (InputStream source = Files.newInputStream(path, LinkOption.NOFOLLOW_LINKS);
             BufferedInputStream buffered = new BufferedInputStream(new LimitedInput(source, maxFileBytes))) {
            buffered.mark(2);
            int first = buffered.read();
            int second = buffered.read();
            buffered.reset();
            if (first == 31 && second == 139) {
                // Decompressed output is capped at the shard file size for shard reads and at the
                // NBT budget otherwise, so a small compressed file cannot expand without limit.
                long gzipLimit = maxFileBytes == MAX_SHARD_FILE_BYTES ? MAX_SHARD_FILE_BYTES : maxNbtBytes;
                try (GZIPInputStream gzip = new GZIPInputStream(buffered)) {
                    return decode(gzip, gzipLimit, maxNbtBytes);
                }
            }
            return decode(buffered, maxFileBytes, maxNbtBytes);
        }
    }
    private static CompoundTag decode(InputStream source, long maxBytes, long maxNbtBytes) throws IOException {
        LimitedInput limited = new LimitedInput(source, maxBytes);
        CompoundTag data = NbtIo.read(new DataInputStream(limited), NbtAccounter.create(maxNbtBytes));
        // After the root tag the stream must be exhausted; any extra byte rejects the file.
        if (limited.read() != -1) throw new IOException("Trailing data after NBT root");
        return data;
    }

    /**
     * Counts bytes passed through and throws once the count exceeds the limit. Each bulk read asks
     * for at most one byte past the remaining allowance, and at least one, so overruns are caught
     * early: with limit 10 and count 10, a read requests 1 byte, and a returned byte raises the
     * count to 11 and throws.
     */
    private static final class LimitedInput extends FilterInputStream {
        private final long limit; private long count;
        LimitedInput(InputStream input, long limit) { super(input); this.limit = limit; }
        private void counted(long amount) throws IOException {
            count += amount; if (count > limit) throw new IOException("NBT byte budget exceeded");
        }
        @Override public int read() throws IOException { int value = in.read(); if (value >= 0) counted(1); return value; }
        @Override public int read(byte[] bytes, int offset, int length) throws IOException {
            int read = in.read(bytes, offset, (int) Math.min(length, Math.max(1, limit - count + 1)));
            if (read > 0) counted(read); return read;
        }
        /**
         * Skips are clamped to the remaining allowance and counted like reads.
         */
        @Override public long skip(long n) throws IOException { long skipped = in.skip(Math.min(n, Math.max(0, limit - count))); counted(skipped); return skipped; }
    }
    /**
     * Counts before forwarding, so a write that would exceed the limit throws before its bytes
     * reach the underlying stream.
     */
    private static final class LimitedOutput extends FilterOutputStream {
        private final long limit; private long count;
        LimitedOutput(OutputStream output, long limit) { super(output); this.limit = limit; }
        private void counted(long amount) throws IOException {
            count += amount; if (count > limit) throw new IOException("NBT write byte budget exceeded");
        }
        @Override public void write(int value) throws IOException { counted(1); out.write(value); }
        @Override public void write(byte[] bytes, int offset, int length) throws IOException { counted(length); out.write(bytes, offset, length); }
    }
}
