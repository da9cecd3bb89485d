/*
 * Persists variant searches and their cached candidate plans in the overworld's saved-data
 * storage, keyed by owner, structure and target dimension. CapsuleVariants mutates the searches
 * map directly and calls setDirty; save writes every field back as NBT, and load rebuilds it while
 * enforcing the same caps on searches, candidates and total plan bytes. Insertion order is kept,
 * which decides which active search the tick samples first and which candidate the client sees by
 * default.
 */
package com.lanvera.useless.stretcher.content.capsule;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.stretcher.network.CapsuleVariantNetwork;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class CapsuleVariantsData extends SavedData {
    /**
     * Caps shared with CapsuleVariants: 16 searches overall, 4 per owner, 32 candidates per
     * search, 2 MiB per serialized plan and 32 MiB for all cached plans together.
     */
    static final int MAX_SEARCHES = 16;
    static final int MAX_PER_OWNER = 4;
    static final int MAX_CANDIDATES = 32;
    static final int MAX_PLAN_BYTES = 2 * 1024 * 1024;
    static final int MAX_CACHE_BYTES = 32 * 1024 * 1024;
    /**
     * LinkedHashMap keeps insertion order across requests and reloads.
     */
    final Map<String, Search> searches = new LinkedHashMap<>();

    /**
     * The data storage caches the store, so callers share one instance and must call setDirty for
     * their changes to be saved.
     */
    public static CapsuleVariantsData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(CapsuleVariantsData::new, CapsuleVariantsData::load),
                "useless_stretcher_capsule_variants"
        );
    }

    /**
     * Format owner|id|target, e.g. "<uuid>|minecraft:village_plains|minecraft:overworld".
     */
    static String key(UUID owner, String id, String target) {
        return owner + "|" + id + "|" + target;
    }

    /**
     * Sums the recorded plan sizes over every search; the tick compares this against
     * MAX_CACHE_BYTES before adding a candidate.
     */
    int bytes() {
        return searches.values().stream()
                .flatMap(s -> s.candidates.values().stream())
                .mapToInt(c -> c.bytes)
                .sum();
    }

    /**
     * One owner's search for one structure and target dimension. cursor is the next sample index,
     * roundStart and roundLimit bound the current round, and source, seed and signature record
     * what the cached candidates were produced under.
     */
    static final class Search {
        final UUID owner;
        final String id;
        final String target;
        String source;
        String signature = "";
        String phase = "idle";
        long seed;
        long lastAccess;
        int cursor;
        int roundStart;
        int roundLimit = 256;
        boolean active;
        final Map<String, Candidate> candidates = new LinkedHashMap<>();

        Search(UUID owner, String id, String target, String source, long seed) {
            this.owner = owner;
            this.id = id;
            this.target = target;
            this.source = source;
            this.seed = seed;
        }

        String key() {
            return CapsuleVariantsData.key(owner, id, target);
        }
    }

    /**
     * A cached plan with its layout summary; bytes is its serialized size, and generatedInstanceId
     * stays -1 until an instance is installed.
     */
    static final class Candidate {
        final CompoundTag plan;
        final CapsuleVariantLayout.Layout layout;
        final int bytes;
        int generatedInstanceId = -1;

        Candidate(CompoundTag plan, CapsuleVariantLayout.Layout layout, int bytes) {
            this.plan = plan;
            this.layout = layout;
            this.bytes = bytes;
        }
    }

    /**
     * Oversize plans surface as IllegalArgumentException, a RuntimeException, so load drops the
     * whole search that holds one.
     */
    static int planBytes(CompoundTag tag) {
        // Counts the serialized size, aborting as soon as the per-plan bound is exceeded.
        class Limited extends OutputStream {
            int count;

            @Override
            public void write(int value) throws IOException {
                if (++count > MAX_PLAN_BYTES) {
                    throw new IOException("Variant plan exceeds cache bound");
                }
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Comparing len with the remaining room keeps count + len from overflowing int.
                if (len > MAX_PLAN_BYTES - count) {
                    throw new IOException("Variant plan exceeds cache bound");
                }
                count += len;
            }
        }
        Limited counter = new Limited();
        try {
            NbtIo.write(tag, new DataOutputStream(counter));
            return counter.count;
        } catch (IOException failure) {
            throw new IllegalArgumentException("Variant plan exceeds cache bound", failure);
        }
    }

    /**
     * Writes every search with all its candidates; plans are copied, so later changes to a live
     * tag do not alter the saved snapshot.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Search s : searches.values()) {
            CompoundTag n = new CompoundTag();
            n.putUUID("owner", s.owner);
            n.putString("id", s.id);
            n.putString("target", s.target);
            n.putString("source", s.source);
            n.putLong("seed", s.seed);
            n.putLong("last_access", s.lastAccess);
            n.putString("signature", s.signature);
            n.putString("phase", s.phase);
            n.putInt("cursor", s.cursor);
            n.putInt("round_start", s.roundStart);
            n.putInt("round_limit", s.roundLimit);
            n.putBoolean("active", s.active);
            ListTag plans = new ListTag();
            for (Candidate c : s.candidates.values()) {
                CapsuleVariantLayout.Layout l = c.layout;
                CompoundTag p = new CompoundTag();
                p.put("plan", c.plan.copy());
                p.putString("fingerprint", l.fingerprint());
                p.putString("family", l.family());
                p.putString("template", l.template());
                p.putInt("sx", l.sx());
                p.putInt("sy", l.sy());
                p.putInt("sz", l.sz());
                p.putInt("pieces", l.pieces());
                p.putIntArray("pixels", l.pixels());
                p.putInt("instance", c.generatedInstanceId);
                plans.add(p);
            }
            n.put("candidates", plans);
            list.add(n);
        }
        tag.put("searches", list);
        tag.putInt("format", 1);
        return tag;
    }

    /**
     * Rebuilds the store and re-applies every cap because the saved tag may exceed them: searches
     * beyond 16, or beyond 4 for one owner, are skipped, candidates stop at 32 per search, and
     * plans are admitted only while the running total stays within 32 MiB.
     */
    static CapsuleVariantsData load(CompoundTag tag, HolderLookup.Provider registries) {
        CapsuleVariantsData data = new CapsuleVariantsData();
        int total = 0;
        for (Tag entry : tag.getList("searches", Tag.TAG_COMPOUND)) {
            if (data.searches.size() >= MAX_SEARCHES) {
                break;
            }
            int before = total;
            try {
                CompoundTag n = (CompoundTag) entry;
                Search s = new Search(
                        n.getUUID("owner"),
                        n.getString("id"),
                        n.getString("target"),
                        n.getString("source"),
                        n.getLong("seed")
                );
                if (data.searches.values().stream()
                        .filter(other -> other.owner.equals(s.owner))
                        .count() >= MAX_PER_OWNER) {
                    continue;
                }
                s.lastAccess = n.getLong("last_access");
                s.signature = n.getString("signature");
                s.phase = n.getString("phase");
                s.cursor = Math.max(0, n.getInt("cursor"));
                // Keeps 0 <= roundStart <= cursor and roundLimit within 1..256; e.g. a saved
                // round_limit of 0 becomes 1 and a saved round_start of 500 with cursor 300
                // becomes 300.
                s.roundStart = Math.min(s.cursor, Math.max(0, n.getInt("round_start")));
                s.roundLimit = Math.clamp(
                        n.getInt("round_limit"),
                        1,
                        256
                );
                s.active = n.getBoolean("active");
                for (Tag plan : n.getList("candidates", Tag.TAG_COMPOUND)) {
                    if (s.candidates.size() >= MAX_CANDIDATES) {
                        break;
                    }
                    CompoundTag p = (CompoundTag) plan;
                    CompoundTag raw = p.getCompound("plan");
                    int bytes = planBytes(raw);
                    String token = p.getString("fingerprint");
                    int[] pixels = p.getIntArray("pixels");
                    // A candidate is dropped if its token fails the network check, its preview is
                    // not exactly 4096 pixels, or it would exceed the cache budget.
                    if (!CapsuleVariantNetwork.validToken(token)
                            || pixels.length != 4096
                            || total + bytes > MAX_CACHE_BYTES) {
                        continue;
                    }
                    CapsuleVariantLayout.Layout layout = new CapsuleVariantLayout.Layout(
                            token,
                            p.getString("family"),
                            p.getString("template"),
                            p.getInt("sx"),
                            p.getInt("sy"),
                            p.getInt("sz"),
                            p.getInt("pieces"),
                            pixels
                    );
                    // Size, piece and name bounds; the size limits match those the tick applies
                    // before caching a new plan.
                    if (layout.sx() <= 0
                            || layout.sy() <= 0
                            || layout.sz() <= 0
                            || layout.sx() > 8192
                            || layout.sz() > 8192
                            || layout.sy() > 65536
                            || layout.pieces() < 1
                            || layout.pieces() > 8192
                            || layout.family().length() > 256
                            || layout.template().length() > 256) {
                        continue;
                    }
                    Candidate c = new Candidate(raw, layout, bytes);
                    // Any saved value below -1 becomes -1, the not-installed marker.
                    c.generatedInstanceId = Math.max(-1, p.getInt("instance"));
                    // On a repeated fingerprint the first candidate stays, and its bytes are
                    // counted only once.
                    if (s.candidates.putIfAbsent(token, c) == null) {
                        total += bytes;
                    }
                }
                data.searches.put(s.key(), s);
            } catch (RuntimeException invalid) {
                total = before;
                LogUtils.getLogger().warn("Skipped invalid unplaced capsule variant cache", invalid);
            }
        }
        return data;
    }
}
