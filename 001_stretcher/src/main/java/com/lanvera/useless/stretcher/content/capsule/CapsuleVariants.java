/*
 * Drives per-player searches for structure variants on the server: client requests create, start,
 * pause or install searches held in CapsuleVariantsData, and the server tick advances them one
 * sample at a time. All working state lives in static fields shared by request and tick: a
 * resource signature is hashed off-thread first, then at most one pending planning task runs for
 * the search in running, polled each tick under time and heap limits. Cached candidates stay
 * usable only while their search's signature, source dimension and seed match the current ones;
 * otherwise they are discarded. A new server instance, a datapack sync to all players, or server
 * stop clears this state through reset.
 */
package com.lanvera.useless.stretcher.content.capsule;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.stretcher.network.CapsuleVariantNetwork;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * The handlers are registered statically, so every field below is shared by all players and levels
 * of the server.
 */
@EventBusSubscriber(modid = "useless_stretcher")
public final class CapsuleVariants {
    /**
     * Limit for one off-thread task, 30 s, applied both to the signature hash and to each planning
     * sample.
     */
    private static final long CALLBACK_NANOS = 30_000_000_000L;
    /**
     * Total sampling time allowed per round, 60 s, summed in roundNanos across the samples of the
     * running search.
     */
    private static final long ROUND_NANOS = 60_000_000_000L;
    /**
     * Server the static state belongs to; tick calls reset when a different instance appears.
     */
    private static MinecraftServer current;
    /**
     * Empty means not yet computed and "unavailable" means hashing failed; any other value is the
     * hex digest that searches are compared against.
     */
    private static String signature = "";
    private static FutureTask<String> hashing;
    /**
     * At most one planning sample is in flight; running is the search it belongs to and probe the
     * sampler reused for that search's successive samples.
     */
    private static FutureTask<NativeCapsules.VariantPlan> pending;
    private static CapsuleVariantsData.Search running;
    private static NativeCapsules.VariantProbe probe;
    /**
     * Submission time of the current hashing or planning task, from System.nanoTime.
     */
    private static long began;
    /**
     * Heap in use when the current sample was submitted, the baseline for the 256 MiB growth
     * limit.
     */
    private static long memory;
    private static long roundNanos;

    private CapsuleVariants() {
    }

    /**
     * Handles one client action for a structure and target dimension: 1 starts a round of up to
     * 256 samples, 2 pauses and cancels the running sample, 3 installs or reuses the instance for
     * candidateId, and any other value only reports state. An unknown structure or disallowed
     * dimension replies "unavailable", a missing source level returns without a reply, and every
     * other path ends in send.
     */
    public static void request(
            ServerPlayer player,
            String id,
            String dimension,
            int action,
            String candidateId,
            boolean offhand,
            int parentInstanceId,
            int side
    ) {
        MinecraftServer server = player.getServer();
        Structure structure = player.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse(id));
        if (structure == null || !DimensionCapsuleCatalog.dimensions(player, structure).contains(dimension)) {
            send(player, null, id, dimension, "unavailable", "", -1);
            return;
        }
        ServerLevel source = DimensionCapsuleCatalog.sourceLevel(player, structure, dimension);
        if (source == null || server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimension))) == null) {
            return;
        }
        CapsuleVariantsData data = CapsuleVariantsData.get(server);
        // One search per owner, structure and target, so repeated requests find the same entry.
        String key = CapsuleVariantsData.key(player.getUUID(), id, dimension);
        CapsuleVariantsData.Search s = data.searches.get(key);
        if (s == null) {
            // Evict the least recently used idle searches until there is room for a new one.
            while (data.searches.size() >= CapsuleVariantsData.MAX_SEARCHES
                    || data.searches.values().stream().filter(other -> other.owner.equals(player.getUUID())).count()
                    >= CapsuleVariantsData.MAX_PER_OWNER) {
                // When the owner is at the per-owner cap, only their own searches may be evicted,
                // so another player's cache is not dropped to make room; active searches and the
                // running one are never chosen. For example, an owner with 4 idle searches loses
                // the one with the smallest lastAccess.
                boolean ownerFull = data.searches.values().stream()
                        .filter(other -> other.owner.equals(player.getUUID()))
                        .count() >= CapsuleVariantsData.MAX_PER_OWNER;
                CapsuleVariantsData.Search victim = data.searches.values().stream()
                        .filter(other -> !other.active
                                && other != running
                                && (!ownerFull || other.owner.equals(player.getUUID())))
                        .min(Comparator.comparingLong(other -> other.lastAccess))
                        .orElse(null);
                // Everything left is active or running, so eviction cannot free space; the check
                // below then answers cache_full.
                if (victim == null) {
                    break;
                }
                data.searches.remove(victim.key());
                data.setDirty();
            }
            if (data.searches.size() >= CapsuleVariantsData.MAX_SEARCHES
                    || data.searches.values().stream()
                    .filter(other -> other.owner.equals(player.getUUID()))
                    .count() >= CapsuleVariantsData.MAX_PER_OWNER) {
                send(player, null, id, dimension, "cache_full", "", -1);
                return;
            }
            // The search records the source level and seed it samples from, so later requests can
            // detect that either changed.
            s = new CapsuleVariantsData.Search(
                    player.getUUID(),
                    id,
                    dimension,
                    source.dimension().location().toString(),
                    source.getSeed()
            );
            data.searches.put(key, s);
            data.setDirty();
        }
        s.lastAccess = System.currentTimeMillis();
        // Candidates are checked and invalidated only once a real signature exists; before that,
        // tick has not finished hashing.
        boolean resourcesReady = !signature.isEmpty() && !signature.equals("unavailable");
        if (resourcesReady) {
            refresh(s, data);
            // A different source level or seed makes every cached plan stale, so the in-flight
            // sample for this search is cancelled and the search restarts from cursor 0.
            if (!s.source.equals(source.dimension().location().toString()) || s.seed != source.getSeed()) {
                if (running == s && pending != null) {
                    pending.cancel(true);
                    pending = null;
                    running = null;
                    probe = null;
                }
                s.candidates.clear();
                s.roundStart = 0;
                s.cursor = 0;
                s.active = false;
                s.phase = "stale";
                s.source = source.dimension().location().toString();
                s.seed = source.getSeed();
                data.setDirty();
            }
        }
        int generated = -1;
        String responsePhase = null;
        // Starting is refused while already active or once 32 candidates are cached; the round
        // covers cursors from roundStart up to roundStart + roundLimit.
        if (action == 1 && resourcesReady && !s.active && s.candidates.size() < CapsuleVariantsData.MAX_CANDIDATES) {
            s.roundStart = s.cursor;
            // Caps the round so cursor cannot overflow: at cursor Integer.MAX_VALUE - 10 the limit
            // is 10, and at Integer.MAX_VALUE it is 0, which marks the search finished instead of
            // active.
            s.roundLimit = Math.min(256, Integer.MAX_VALUE - s.cursor);
            s.active = s.roundLimit > 0;
            s.phase = s.active ? "searching" : "finished";
            data.setDirty();
        } else if (action == 2) {
            s.active = false;
            s.phase = "paused";
            data.setDirty();
            if (running == s && pending != null) {
                pending.cancel(true);
                pending = null;
                running = null;
                probe = null;
            }
        } else if (action == 3 && resourcesReady && signature.equals(s.signature)) {
            CapsuleVariantsData.Candidate c = s.candidates.get(candidateId);
            if (c != null) {
                CapsuleInstances rooms = CapsuleInstances.get(server);
                String expectedSource = s.source;
                String expectedSignature = s.signature;
                long expectedSeed = s.seed;
                // Reuses an instance this owner already has for the same variant, source, seed and
                // signature instead of installing a second one.
                CapsuleInstances.Instance existing = rooms.rooms.values().stream()
                        .filter(r -> r.owner.equals(player.getUUID())
                                && r.structure.equals(id)
                                && r.dimension.equals(dimension)
                                && r.variantFingerprint.equals(candidateId)
                                && r.sourceDimension.equals(expectedSource)
                                && r.sourceSeed == expectedSeed
                                && r.variantSignature.equals(expectedSignature))
                        .findFirst()
                        .orElse(null);
                if (existing != null) {
                    generated = c.generatedInstanceId = existing.instanceId;
                } else {
                    generated = NativeCapsules.installVariant(
                            player,
                            id,
                            dimension,
                            s.source,
                            s.seed,
                            c.plan,
                            candidateId,
                            s.signature
                    );
                }
                // A negative id from installVariant is reported as busy for this reply only; the
                // search phase is left unchanged.
                if (generated >= 0) {
                    c.generatedInstanceId = generated;
                } else {
                    responsePhase = "busy";
                }
                data.setDirty();
            } else {
                responsePhase = "stale";
            }
        }
        // Phase precedence: busy while the signature is still being hashed, then unavailable if
        // hashing failed, then a per-request outcome, then the search's own phase.
        send(
                player,
                s,
                id,
                dimension,
                signature.isEmpty()
                        ? "busy"
                        : signature.equals("unavailable")
                        ? "unavailable"
                        : responsePhase == null ? s.phase : responsePhase,
                candidateId,
                generated
        );
    }

    /**
     * Builds the state packet: one entry per cached candidate in insertion order, plus the preview
     * pixels of the selected candidate. An empty or unknown selection falls back to the first
     * candidate, or to "" with empty pixels when there are none; with no search the counters
     * default to 0 and the limit to 256.
     */
    private static void send(
            ServerPlayer player,
            CapsuleVariantsData.Search s,
            String id,
            String target,
            String phase,
            String selected,
            int generated
    ) {
        ArrayList<CapsuleVariantNetwork.Entry> entries = new ArrayList<>();
        int[] pixels = new int[0];
        if (s != null) {
            if (selected.isEmpty() || !s.candidates.containsKey(selected)) {
                selected = s.candidates.keySet().stream().findFirst().orElse("");
            }
            for (CapsuleVariantsData.Candidate c : s.candidates.values()) {
                CapsuleVariantLayout.Layout l = c.layout;
                entries.add(new CapsuleVariantNetwork.Entry(
                        l.fingerprint(),
                        l.family(),
                        l.template(),
                        l.sx(),
                        l.sy(),
                        l.sz(),
                        l.pieces()
                ));
                if (l.fingerprint().equals(selected)) {
                    pixels = l.pixels();
                }
            }
        }
        CapsuleVariantNetwork.state(
                player,
                new CapsuleVariantNetwork.State(
                        id,
                        target,
                        phase,
                        s == null ? 0 : s.cursor,
                        s == null ? 0 : s.roundStart,
                        s == null ? 256 : s.roundLimit,
                        entries,
                        selected,
                        pixels,
                        generated
                )
        );
    }

    /**
     * Drops candidates whenever the search was built under a different signature. A search that
     * never ran (no signature, cursor 0, no candidates) becomes idle; one with earlier progress is
     * marked stale.
     */
    private static void refresh(CapsuleVariantsData.Search s, CapsuleVariantsData data) {
        if (signature.equals(s.signature)) {
            return;
        }
        boolean fresh = s.signature.isEmpty() && s.cursor == 0 && s.candidates.isEmpty();
        s.candidates.clear();
        s.roundStart = 0;
        s.cursor = 0;
        s.signature = signature;
        s.active = false;
        s.phase = fresh ? "idle" : "stale";
        data.setDirty();
    }

    /**
     * Advances discovery once per server tick without blocking: the resource signature is hashed
     * off-thread first, then each tick either polls the one pending sample or submits the next
     * one. Nothing happens while no searches exist, so hashing starts only after a request has
     * created one.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // A new server instance must not inherit futures or a signature from a previous one.
        if (current != server) {
            reset();
            current = server;
        }
        CapsuleVariantsData data = CapsuleVariantsData.get(server);
        if (data.searches.isEmpty()) {
            return;
        }
        long now = System.nanoTime();
        if (signature.isEmpty()) {
            if (hashing == null) {
                // If submitPlanning gives null, hashing stays null and the next tick tries again.
                hashing = NativeCapsules.submitPlanning(() -> resourceSignature(server));
                began = now;
            }
            if (hashing == null) {
                return;
            }
            if (!hashing.isDone()) {
                // Cancelling interrupts resourceSignature; on a later tick the task is done, get
                // throws, and discovery is marked unavailable.
                if (now - began > CALLBACK_NANOS) {
                    hashing.cancel(true);
                }
                return;
            }
            try {
                signature = hashing.get();
                // With the signature known, every search built under another one drops its
                // candidates.
                for (CapsuleVariantsData.Search s : data.searches.values()) {
                    refresh(s, data);
                }
            } catch (Exception failure) {
                for (CapsuleVariantsData.Search s : data.searches.values()) {
                    s.active = false;
                    s.phase = "failed";
                }
                LogUtils.getLogger().warn("Capsule resource signature unavailable; discovery stopped", failure);
                // The failure marker stops later ticks from hashing again until reset clears it.
                signature = "unavailable";
            }
            hashing = null;
        }
        if (signature.equals("unavailable")) {
            return;
        }
        if (pending != null) {
            if (!pending.isDone()) {
                // A sample is abandoned after 30 s or when used heap has grown more than 256 MiB
                // since submission; the cancelled task makes the next poll throw, which lands in
                // the failure branch below.
                if (now - began > CALLBACK_NANOS || usedMemory() - memory > 268435456L) {
                    pending.cancel(true);
                    running.active = false;
                    running.phase = "failed";
                    data.setDirty();
                }
                return;
            }
            try {
                NativeCapsules.VariantPlan result = pending.get();
                // The cursor advances for every completed sample, including ones with no plan or a
                // repeated fingerprint, so the next submission asks for the following index.
                running.cursor++;
                if (result != null && !running.candidates.containsKey(result.layout().fingerprint())) {
                    CapsuleVariantLayout.Layout l = result.layout();
                    // An oversize layout, or a plan that would push all cached plans past 32 MiB,
                    // stops the search instead of evicting older candidates.
                    if (l.sx() > 8192
                            || l.sz() > 8192
                            || l.sy() > 65536
                            || data.bytes() + result.bytes() > CapsuleVariantsData.MAX_CACHE_BYTES) {
                        running.active = false;
                        running.phase = "cache_full";
                    } else {
                        running.candidates.put(
                                l.fingerprint(),
                                new CapsuleVariantsData.Candidate(result.plan(), l, result.bytes())
                        );
                    }
                }
                // Each completed sample adds its time since submission; the round ends at 60 s in
                // total or when its sample count reaches roundLimit. For example, with roundStart
                // 256 and roundLimit 256 the round finishes once cursor reaches 512.
                roundNanos += now - began;
                if (running.cursor - running.roundStart >= running.roundLimit || roundNanos >= ROUND_NANOS) {
                    running.active = false;
                    running.phase = "finished";
                }
                // Checked after the round test, so a full cache overrides finished.
                if (running.candidates.size() >= CapsuleVariantsData.MAX_CANDIDATES) {
                    running.active = false;
                    running.phase = "cache_full";
                }
                data.setDirty();
            } catch (Exception failure) {
                running.active = false;
                running.phase = "failed";
                data.setDirty();
                LogUtils.getLogger().warn("Capsule variant sampling stopped for {}", running.id, failure);
            }
            pending = null;
        }
        // Only the first active search in the map's insertion order is sampled; the others wait
        // until it stops.
        CapsuleVariantsData.Search next = data.searches.values().stream()
                .filter(s -> s.active)
                .findFirst()
                .orElse(null);
        if (next == null) {
            running = null;
            probe = null;
            return;
        }
        try {
            // The probe is rebuilt only when the sampled search changes, and the round timer
            // restarts with it.
            if (running != next || probe == null) {
                ServerLevel source = server.getLevel(ResourceKey.create(
                        Registries.DIMENSION,
                        ResourceLocation.parse(next.source)
                ));
                // The saved seed must still match the level; otherwise the search is stopped as
                // unavailable.
                if (source == null || source.getSeed() != next.seed) {
                    throw new IllegalStateException("Candidate source unavailable");
                }
                probe = new NativeCapsules.VariantProbe(server, next.owner, next.id, next.target, source);
                running = next;
                roundNanos = 0;
            }
            // The cursor is copied before submission so the task samples a fixed index while this
            // thread keeps updating the search.
            int cursor = next.cursor;
            NativeCapsules.VariantProbe work = probe;
            pending = NativeCapsules.submitPlanning(() -> work.plan(cursor));
            // A null submission leaves pending empty, and the same cursor is submitted again next
            // tick.
            if (pending != null) {
                began = now;
                memory = usedMemory();
            }
        } catch (RuntimeException failure) {
            next.active = false;
            next.phase = "unavailable";
            data.setDirty();
            running = null;
            probe = null;
            LogUtils.getLogger().warn("Capsule variant source unavailable for {}", next.id, failure);
        }
    }

    /**
     * Used heap, total minus free; a rough figure that garbage collection can lower between
     * readings.
     */
    private static long usedMemory() {
        Runtime r = Runtime.getRuntime();
        return r.totalMemory() - r.freeMemory();
    }

    // Hashes the loaded mod list and all worldgen-related resources so cached variants can be invalidated.
    private static String resourceSignature(MinecraftServer server) throws Exception {
        // Mods are hashed by id and version in id order, so the digest does not depend on load
        // order.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update("capsule-variants-v1".getBytes(StandardCharsets.UTF_8));
        for (IModInfo mod : ModList.get().getMods().stream().sorted(Comparator.comparing(m -> m.getModId())).toList()) {
            digest.update((mod.getModId() + "=" + mod.getVersion() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        TreeMap<ResourceLocation, Resource> resources = new TreeMap<>();
        // Only .json and .nbt files under these roots count, so other resource types do not change
        // the signature.
        for (String root : List.of("worldgen", "structure", "structures", "dimension", "dimension_type", "tags",
                "loot_table", "loot_tables", "neoforge", "forge", "biome_modifier", "structure_modifier",
                "global_loot_modifiers")) {
            resources.putAll(server.getResourceManager().listResources(
                    root,
                    id -> id.getPath().endsWith(".json") || id.getPath().endsWith(".nbt")
            ));
        }
        // Caps the work at 100,000 files.
        if (resources.size() > 100_000) {
            throw new IllegalStateException("Resource signature file limit");
        }
        long bytes = 0;
        byte[] buffer = new byte[8192];
        // Location order fixes the hashing order; the zero byte after each name and 0xff after
        // each body keep name and content bytes of adjacent files from running together.
        for (ResourceLocation id : resources.keySet().stream().sorted().toList()) {
            // Interruption checks let cancel(true) from tick or reset stop hashing promptly.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            digest.update(id.toString().getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
            try (InputStream input = resources.get(id).open()) {
                int count;
                while ((count = input.read(buffer)) >= 0) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    bytes += count;
                    // Total content read across all files is limited to 128 MiB.
                    if (bytes > 128L * 1024 * 1024) {
                        throw new IllegalStateException("Resource signature byte limit");
                    }
                    digest.update(buffer, 0, count);
                }
            }
            digest.update((byte) 0xff);
        }
        // The result is the 64-character hex form of the digest, which can never equal the empty
        // or "unavailable" markers.
        return HexFormat.of().formatHex(digest.digest());
    }

    /**
     * A sync sent to all players carries no single player; only that case clears the state so the
     * signature is rehashed against the reloaded resources.
     */
    @SubscribeEvent
    public static void reload(OnDatapackSyncEvent event) {
        if (event.getPlayer() == null) {
            reset();
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // current is cleared too, so the first tick of any later server calls reset again.
        reset();
        current = null;
    }

    /**
     * Cancels both futures with interruption and forgets the signature; persisted searches keep
     * their phase and active flag, so sampling resumes once a new signature is hashed.
     */
    private static void reset() {
        if (pending != null) {
            pending.cancel(true);
        }
        if (hashing != null) {
            hashing.cancel(true);
        }
        pending = null;
        hashing = null;
        running = null;
        probe = null;
        signature = "";
        roundNanos = 0;
    }

}
