/*
 * Keeps a journal of capsule gravity pauses and decides when a paused room may resume. begin
 * writes a "paused" record with fingerprints of the room, plan and environment, and keeps an
 * in-memory Proof for the current server epoch. resumePreflight checks that record, the proof and
 * the live world in a fixed order. consume then marks the record "claimed" and hands back a
 * ResumeGuard, which validateClaim re-checks and completeClaim turns into "resumed". A claim left
 * open when the next begin runs becomes "aborted". Records and proofs are keyed by instance key,
 * and the hash of the stored record must stay equal to the one the proof or guard holds.
 */
package com.lanvera.useless.stretcher.content.capsule;

import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public final class CapsuleGravityRecovery {
    /**
     * Only records whose integer "format" equals this value pass supported; any other record
     * counts as paused and can never be resumed here.
     */
    private static final int FORMAT = 1;
    /**
     * The weak keys let a discarded server drop its Epoch. The epoch id separates proofs made in
     * this run from records left by an earlier run.
     */
    private static final Map<MinecraftServer, Epoch> EPOCHS = new WeakHashMap<>();

    /**
     * Each server start gets a fresh random id. proofs holds at most one Proof per instance key,
     * and a later begin for the same key replaces it.
     */
    private static final class Epoch {
        final String id = UUID.randomUUID().toString();
        final Map<String, Proof> proofs = new HashMap<>();
    }

    /**
     * Runtime evidence for one pause record. The weak references only compare equal to the same
     * live objects, so a replaced level or resource manager fails the identity checks.
     */
    private static final class Proof {
        final String pause;
        final WeakReference<ResourceManager> resources;
        final WeakReference<ServerLevel> source;
        final WeakReference<ServerLevel> target;
        final Witness witness;
        /**
         * Hash of the record as this class last wrote it. Any other write to the record afterwards
         * makes finishCleanup skip and makes preflight refuse.
         */
        String recordHash;

        Proof(String pause, ServerLevel source, ServerLevel target, Witness witness) {
            this.pause = pause;
            this.resources = new WeakReference<>(source.getServer().getResourceManager());
            this.source = new WeakReference<>(source);
            this.target = new WeakReference<>(target);
            this.witness = witness;
        }
    }

    /**
     * Returned by consume. It carries the removed proof, so the claim can still be checked after
     * the epoch no longer holds that proof.
     */
    static final class ResumeGuard {
        final Proof proof;
        final String epoch;
        final String roomHash;
        /**
         * Hash of the record after its status became "claimed". validateClaim and completeClaim
         * require that the stored record still hashes to this.
         */
        final String claimHash;

        ResumeGuard(Proof proof, String epoch, String roomHash, String claimHash) {
            this.proof = proof;
            this.epoch = epoch;
            this.roomHash = roomHash;
            this.claimHash = claimHash;
        }
    }

    // Snapshot of a loaded chunk and its gravity attachment, used to detect later changes.
    static final class Witness {
        final String dimension;
        final ChunkPos pos;
        final WeakReference<LevelChunk> chunk;
        final WeakReference<CapsuleChunkGravityData> data;
        final boolean present;
        /**
         * "absent" stands in for the hash when no attachment existed, and present tells the two
         * cases apart.
         */
        final String digest;

        Witness(ServerLevel level, LevelChunk chunk, @Nullable CapsuleChunkGravityData data) {
            this.dimension = level.dimension().location().toString();
            this.pos = chunk.getPos();
            this.chunk = new WeakReference<>(chunk);
            this.data = new WeakReference<>(data);
            this.present = data != null;
            this.digest = data == null ? "absent" : CapsuleGravityFingerprint.hash(data.saveTag());
        }

        /**
         * Returns true only if the same chunk object is still loaded at the same dimension and
         * position, and its attachment is in the observed state.
         */
        boolean matches(ServerLevel level, ChunkPos request) {
            if (!dimension.equals(level.dimension().location().toString()) || !pos.equals(request)) return false;
            var loaded = level.getChunkSource().getChunkNow(pos.x, pos.z);
            // Identity comparison, so a chunk that was unloaded and loaded again fails even with
            // the same content.
            if (loaded == null || loaded != chunk.get()) return false;
            var current = loaded.getExistingDataOrNull(CapsuleChunkGravityAttachments.TYPE);
            // If no attachment existed when observed, any attachment appearing since fails the
            // match.
            if (!present) return current == null;
            // The attachment must be the same object, not blocked, and still hash to the saved
            // digest, so an in-place edit fails too.
            return current != null && current == data.get() && !current.isBlocked()
                    && digest.equals(CapsuleGravityFingerprint.hash(current.saveTag()));
        }

        CompoundTag describe() {
            var result = new CompoundTag();
            result.putString("dimension", dimension);
            result.putInt("x", pos.x);
            result.putInt("z", pos.z);
            result.putBoolean("attachment_present", present);
            result.putString("attachment_hash", digest);
            return result;
        }
    }

    /**
     * Returns null when the chunk is not loaded now or its attachment is blocked. begin accepts a
     * null witness, but preflight then refuses with the witness status.
     */
    @Nullable
    static Witness observe(ServerLevel level, ChunkPos pos) {
        var chunk = level.getChunkSource().getChunkNow(pos.x, pos.z);
        if (chunk == null) return null;
        var data = chunk.getExistingDataOrNull(CapsuleChunkGravityAttachments.TYPE);
        if (data != null && data.isBlocked()) return null;
        return new Witness(level, chunk, data);
    }

    private CapsuleGravityRecovery() {
    }

    static void started(MinecraftServer server) {
        EPOCHS.put(server, new Epoch());
    }

    static void stopped(MinecraftServer server) {
        EPOCHS.remove(server);
    }

    /**
     * Creates an epoch lazily if started was not called. A lazy epoch gets its own id, so records
     * from before it never match.
     */
    private static Epoch epoch(MinecraftServer server) {
        return EPOCHS.computeIfAbsent(server, $ -> new Epoch());
    }

    /**
     * False for a null tag, a missing or other format, or a record written for a different key.
     */
    private static boolean supported(@Nullable CompoundTag tag, String key) {
        return tag != null && tag.contains("format", Tag.TAG_INT) && tag.getInt("format") == FORMAT
                && tag.contains("key", Tag.TAG_STRING) && key.equals(tag.getString("key"));
    }

    static boolean paused(MinecraftServer server, String key) {
        var data = CapsuleGravityPauseData.get(server);
        return pausedMetadata(key, !data.mutationBlockedReason(key).isEmpty(), data.find(key));
    }

    /**
     * With no block, a missing record means not paused. A record counts as paused unless it is
     * supported and "resumed", so "paused", "claimed" and "aborted" all report true.
     */
    static boolean pausedMetadata(String key, boolean mutationBlocked, @Nullable CompoundTag tag) {
        return mutationBlocked || tag != null && (!supported(tag, key)
                || !"resumed".equals(tag.getString("status")));
    }

    static boolean mayEnterReady(MinecraftServer server, CapsuleInstances.Instance instance) {
        var data = CapsuleGravityPauseData.get(server);
        return mayEnterReadyMetadata(instance.ready, instance.generating, instance.error,
                instance.key(), data.isReadOnly(instance.key()),
                data.blockedOnlyByLegacy(instance.key()), data.find(instance.key()));
    }

    /**
     * Passes false for the legacy flag, so a read-only journal always refuses here, even where
     * mayEnterReady would allow it.
     */
    static boolean mayUseReadySource(MinecraftServer server, CapsuleInstances.Instance instance) {
        var data = CapsuleGravityPauseData.get(server);
        return mayEnterReadyMetadata(instance.ready, instance.generating, instance.error,
                instance.key(), data.isReadOnly(instance.key()), false, data.find(instance.key()));
    }

    static boolean mayEnterReadyMetadata(
            boolean ready, boolean generating, String error, String key,
            boolean resolutionBlocked, boolean legacyBlocked, @Nullable CompoundTag record) {
        // A null error is refused as well as a non-empty one.
        if (!ready || generating || error == null || !error.isEmpty()) return false;
        // When the journal can't be resolved, entry is allowed only if the block is purely legacy
        // and no record exists for this key.
        if (resolutionBlocked) return legacyBlocked && record == null;
        // Otherwise a missing record, or a supported "resumed" one, allows entry.
        return record == null || supported(record, key) && "resumed".equals(record.getString("status"));
    }

    static void begin(
            MinecraftServer server,
            CapsuleInstances.Instance instance,
            ServerLevel source,
            ServerLevel target,
            CapsuleGravitySupport.IndexBlocked blocked,
            boolean proven,
            String callback,
            @Nullable Witness witness,
            CompoundTag cleanup
    ) {
        var data = CapsuleGravityPauseData.get(server);
        var existing = data.find(instance.key());
        // A claim left open by an interrupted resume is closed as "aborted" with the new failure
        // details. No new pause or proof is made, so that key can't be resumed again here.
        if (supported(existing, instance.key()) && "claimed".equals(existing.getString("status"))) {
            existing.putString("status", "aborted");
            existing.putString("category", instance.error);
            existing.putString("retry_failure", blocked.reason);
            existing.put("retry_attachment", blocked.attachment.copy());
            existing.put("cleanup", cleanup.copy());
            data.put(instance.key(), existing);
            return;
        }
        // A record that is unsupported, "paused" or "aborted" is never replaced. Only a missing or
        // "resumed" record lets a new pause start.
        if (existing != null && (!supported(existing, instance.key())
                || !"resumed".equals(existing.getString("status")))) {
            throw new IllegalStateException("Existing pause record must not be overwritten");
        }
        var epoch = epoch(server);
        var record = new CompoundTag();
        // The new pause id must be quoted back to resumePreflight, which rejects any other id.
        var id = UUID.randomUUID().toString();
        record.putInt("format", FORMAT);
        record.putString("key", instance.key());
        record.putString("pause", id);
        record.putString("epoch", epoch.id);
        record.putString("status", "paused");
        record.putString("category", instance.error);
        record.putBoolean("proven_before", proven);
        record.putString("callback", callback);
        record.putString("reason", blocked.reason);
        record.putString("failure_dimension", blocked.dimension);
        record.putInt("failure_x", blocked.chunk.x);
        record.putInt("failure_z", blocked.chunk.z);
        record.put("failure_attachment", blocked.attachment.copy());
        record.put("cleanup", cleanup.copy());
        if (witness != null) record.put("witness", witness.describe());
        try {
            // room_hash covers the full room tag including the plan. The plan is removed only from
            // the stored state copy, so state alone will not reproduce room_hash.
            var room = CapsuleGravityFingerprint.room(instance);
            record.putString("room_hash", CapsuleGravityFingerprint.hash(room));
            record.putString("plan_hash", CapsuleGravityFingerprint.hash(instance.plan));
            room.remove("plan");
            record.put("state", room);
            record.putString("environment_hash", CapsuleGravityFingerprint.environment(source, target));
            record.putBoolean("fingerprint_complete", true);
        } catch (RuntimeException failure) {
            record.putBoolean("fingerprint_complete", false);
            record.putString("fingerprint_failure", failure.getClass().getName());
            LogUtils.getLogger().error("Cannot prove capsule pause fingerprint {}; recovery refused",
                    instance.key(), failure);
        }
        data.put(instance.key(), record);
        var proof = new Proof(id, source, target, witness);
        // The hash is taken after all fields are set, so it matches the record exactly as stored.
        proof.recordHash = CapsuleGravityFingerprint.hash(record);
        epoch.proofs.put(instance.key(), proof);
    }

    /**
     * Records cleanup progress without changing the status. Outside the "aborted" case the update
     * is applied only while the proof still vouches for the record, and mismatches are ignored
     * silently.
     */
    static void finishCleanup(MinecraftServer server, String key, CompoundTag cleanup) {
        var data = CapsuleGravityPauseData.get(server);
        var record = data.find(key);
        var proof = epoch(server).proofs.get(key);
        // An aborted record has no proof left, so its cleanup is updated without the proof check.
        if (supported(record, key) && "aborted".equals(record.getString("status"))) {
            record.put("cleanup", cleanup.copy());
            data.put(key, record);
            return;
        }
        if (record == null || proof == null || !proof.pause.equals(record.getString("pause"))
                || !proof.recordHash.equals(CapsuleGravityFingerprint.hash(record))) return;
        record.put("cleanup", cleanup.copy());
        data.put(key, record);
        // The hash is refreshed so the cleanup written here does not trip the fingerprint check in
        // resumePreflight.
        proof.recordHash = CapsuleGravityFingerprint.hash(record);
    }

    /**
     * Builds a diagnostic tag and changes nothing. It reads EPOCHS directly, so inspecting does
     * not create an epoch.
     */
    public static CompoundTag inspect(MinecraftServer server, String key) {
        var result = new CompoundTag();
        result.putString("key", key);
        var data = CapsuleGravityPauseData.get(server);
        result.putBoolean("journal_read_only", data.isReadOnly(key));
        if (data.isReadOnly(key)) result.putString("journal_error", data.blockedReason(key));
        result.putBoolean("legacy_journal_unresolved", data.hasUnresolvedLegacy());
        result.putString("journal_mutation_error", data.mutationBlockedReason(key));
        var record = data.find(key);
        if (record != null) result.put("pause", record);
        else result.putString("pause_status", "missing_fingerprint_or_no_pause");
        var instance = CapsuleInstances.get(server).rooms.get(key);
        if (instance != null) {
            result.putString("room_error", instance.error);
            result.putString("phase", instance.phase);
            result.putInt("chunk", instance.chunk);
            result.putInt("piece", instance.piece);
            result.putBoolean("ready", instance.ready);
            result.putBoolean("generating", instance.generating);
        }
        var epoch = EPOCHS.get(server);
        var proof = epoch == null ? null : epoch.proofs.get(key);
        // True only when this run's proof and the stored record agree on both the epoch id and the
        // pause id.
        result.putBoolean("same_epoch_authority", proof != null && record != null
                && epoch.id.equals(record.getString("epoch"))
                && proof.pause.equals(record.getString("pause")));
        result.putBoolean("runtime_busy", NativeCapsules.gravityRecoveryBusy(key));
        return result;
    }

    /**
     * Returns a status string. Each check returns at its first failure, and a RuntimeException
     * from any of them becomes "preflight_validation_failed". Only after every check passes is the
     * result taken from NativeCapsules.resumeGravityPreflight.
     */
    public static String resumePreflight(MinecraftServer server, String key, String expectedPause) {
        if (!server.isSameThread()) return "server_thread_required";
        try {
            // The round trip rejects non-canonical forms. An uppercase id parses, but toString
            // gives lowercase, so the strings differ and the id is refused.
            if (!UUID.fromString(expectedPause).toString().equals(expectedPause))
                return "invalid_pause_id";
        } catch (IllegalArgumentException invalid) {
            return "invalid_pause_id";
        }
        try {
            var data = CapsuleGravityPauseData.get(server);
            if (!data.mutationBlockedReason(key).isEmpty()) return "pause_journal_not_writable";
            var record = data.find(key);
            if (!supported(record, key)) return "missing_or_unsupported_fingerprint";
            if (!expectedPause.equals(record.getString("pause"))) return "pause_id_changed";
            if (!"paused".equals(record.getString("status")))
                return "already_consumed_or_unknown_status";
            // Only a fully proven index preflight block qualifies, and its reason must be
            // "prepared_chunk_unavailable".
            if (!"gravity_index_preflight_blocked".equals(record.getString("category"))
                    || !record.getBoolean("proven_before"))
                return "partial_or_unproven_callback";
            if (!record.getBoolean("fingerprint_complete")) return "incomplete_fingerprint";
            if (!"prepared_chunk_unavailable".equals(record.getString("reason")))
                return "damaged_payload_repair_not_supported";
            // Uses EPOCHS.get, not epoch, so a missing epoch is refused and not created. A record
            // from a previous run carries an epoch id no current epoch has.
            var epoch = EPOCHS.get(server);
            var proof = epoch == null ? null : epoch.proofs.get(key);
            if (proof == null || !epoch.id.equals(record.getString("epoch"))
                    || !expectedPause.equals(proof.pause))
                return "different_epoch_or_missing_runtime_proof";
            if (!proof.recordHash.equals(CapsuleGravityFingerprint.hash(record)))
                return "pause_fingerprint_changed";
            // The cleanup tag must exist and have "complete" set, normally through finishCleanup.
            if (!record.contains("cleanup", Tag.TAG_COMPOUND)
                    || !record.getCompound("cleanup").getBoolean("complete"))
                return "cleanup_not_confirmed";
            var instance = CapsuleInstances.get(server).rooms.get(key);
            // The room must still be idle in the same error category the pause recorded.
            if (instance == null || instance.ready || instance.generating
                    || !instance.error.equals(record.getString("category")))
                return "room_state_changed";
            if (NativeCapsules.gravityRecoveryBusy(key)) return "job_resume_or_entry_pending";
            if (!record.getString("room_hash").equals(CapsuleGravityFingerprint.roomHash(instance)))
                return "room_fingerprint_changed";
            var sourceId = ResourceLocation.tryParse(instance.sourceDimension);
            var dimension = ResourceLocation.tryParse(instance.dimension);
            if (sourceId == null || dimension == null) return "invalid_dimension_identity";
            var source = server.getLevel(ResourceKey.create(Registries.DIMENSION, sourceId));
            var target = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
            // Levels are compared by identity with the ones captured at pause time. The source
            // seed must also still equal the seed the instance records.
            if (source == null || target == null || source != proof.source.get()
                    || target != proof.target.get() || source.getSeed() != instance.sourceSeed)
                return "source_or_target_changed";
            if (proof.resources.get() != server.getResourceManager()) return "resources_reloaded";
            if (!record.getString("environment_hash")
                    .equals(CapsuleGravityFingerprint.environment(source, target)))
                return "environment_fingerprint_changed";
            var failure = new ChunkPos(record.getInt("failure_x"), record.getInt("failure_z"));
            if (!record.getString("failure_dimension").equals(instance.dimension)
                    || proof.witness == null || !proof.witness.matches(target, failure))
                return "missing_changed_or_unloaded_attachment_witness";
            // Runs inside the try, so an exception here is logged and returns
            // "preflight_validation_failed".
            CapsuleGravitySupport.preflightCallback(target, failure);
            return NativeCapsules.resumeGravityPreflight(server, instance, record, proof.recordHash);
        } catch (RuntimeException failure) {
            LogUtils.getLogger().error("Capsule preflight recovery refused for {}", key, failure);
            return "preflight_validation_failed";
        }
    }

    /**
     * Single use. After this call the record is "claimed" and the proof is gone, so a second call
     * throws because the status is no longer "paused".
     */
    static ResumeGuard consume(
            MinecraftServer server,
            String key,
            CompoundTag preflight,
            String fingerprint
    ) {
        var data = CapsuleGravityPauseData.get(server);
        var record = data.find(key);
        // The record must still hash to the preflight fingerprint, still be "paused", and equal
        // the tag the preflight saw, field for field.
        if (record == null || !fingerprint.equals(CapsuleGravityFingerprint.hash(record))
                || !"paused".equals(record.getString("status")) || !record.equals(preflight))
            throw new IllegalStateException("Pause changed during strict job reconstruction");
        var epoch = epoch(server);
        var proof = epoch.proofs.get(key);
        if (proof == null || !proof.pause.equals(record.getString("pause")))
            throw new IllegalStateException("Runtime authority disappeared");
        // The status is written before the proof is removed. A later begin finding "claimed"
        // treats the claim as interrupted and aborts it.
        record.putString("status", "claimed");
        data.put(key, record);
        epoch.proofs.remove(key);
        // claimHash hashes the record after the status change, matching what was just stored.
        return new ResumeGuard(proof, epoch.id, record.getString("room_hash"),
                CapsuleGravityFingerprint.hash(record));
    }

    /**
     * Throws IndexBlocked with "resume_guard_changed" if anything captured at pause or claim time
     * has changed.
     */
    static void validateClaim(MinecraftServer server, CapsuleInstances.Instance instance,
                              ServerLevel level, ChunkPos pos, ResumeGuard claim) {
        var epoch = EPOCHS.get(server);
        var record = CapsuleGravityPauseData.get(server).find(instance.key());
        var source = claim.proof.source.get();
        // A missing epoch or a different epoch id means the server restarted since the claim. The
        // levels must also still be the ones the server registers for their dimensions.
        if (epoch == null || !epoch.id.equals(claim.epoch) || record == null
                || !"claimed".equals(record.getString("status"))
                || !claim.claimHash.equals(CapsuleGravityFingerprint.hash(record))
                || claim.proof.resources.get() != server.getResourceManager()
                || claim.proof.target.get() != level || source == null
                || server.getLevel(level.dimension()) != level
                || server.getLevel(source.dimension()) != source
                || !claim.roomHash.equals(CapsuleGravityFingerprint.roomHash(instance))
                || claim.proof.witness == null || !claim.proof.witness.matches(level, pos))
            throw new CapsuleGravitySupport.IndexBlocked(level, pos, true, "resume_guard_changed");
    }

    /**
     * Final step of a claim. After "resumed", paused reports false and begin may write a new pause
     * for the key.
     */
    static void completeClaim(MinecraftServer server, String key, ResumeGuard claim) {
        var data = CapsuleGravityPauseData.get(server);
        var record = data.find(key);
        if (record == null || !"claimed".equals(record.getString("status"))
                || !claim.claimHash.equals(CapsuleGravityFingerprint.hash(record))
                || claim.proof.resources.get() != server.getResourceManager())
            throw new IllegalStateException("Claim changed before callback checkpoint completed");
        record.putString("status", "resumed");
        data.put(key, record);
    }
}
