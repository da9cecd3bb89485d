/*
 * Builds, for one player, the list of registered structures and the capsule targets each one can
 * be mirrored into, and resolves which live level should serve as the source for a chosen target.
 * A candidate source level is any non-capsule level whose biome source can yield one of the
 * structure's biomes. That set is narrowed to levels whose structure sets actually contain the
 * structure, whenever any such level exists. Candidates are ordered with "minecraft" namespace
 * levels first, then by full id. They are mapped to target strings through CapsuleDimensions.
 * Target matching also accepts an older, fixed set of target names.
 */
package com.lanvera.useless.stretcher.content.capsule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class DimensionCapsuleCatalog {
    /**
     * Caps how many entries scan produces and therefore which ids find can locate.
     */
    public static final int MAX_ENTRIES = 2048;
    public static final String CAPSULE_OVERWORLD = "useless_stretcher:capsule_mirror/minecraft/overworld";
    public static final String CAPSULE_NETHER = "useless_stretcher:capsule_mirror/minecraft/the_nether";
    public static final String CAPSULE_END = "useless_stretcher:capsule_mirror/minecraft/the_end";

    public static final int MAX_AXIS = 4096;

    /**
     * Serializes as namespace|path|x,y,z|hint. For example, minecraft:stronghold with zero size
     * and hint "a,b" gives "minecraft|stronghold|0,0,0|a,b".
     */
    public record Entry(ResourceLocation id, Vec3i size, String dimensionHint) {
        public String wire() {
            return id.getNamespace() + '|' + id.getPath() + '|' + size.getX() + ',' + size.getY() + ','
                    + size.getZ() + '|' + dimensionHint;
        }
    }

    private DimensionCapsuleCatalog() {
    }

    public static List<Entry> scan(ServerPlayer player) {
        List<Entry> out = new ArrayList<>();
        Registry<Structure> registry = player.registryAccess().registryOrThrow(Registries.STRUCTURE);
        // Ids are walked in sorted order, so the cap keeps the first MAX_ENTRIES ids in
        // ResourceLocation order.
        for (ResourceLocation id : registry.keySet().stream().sorted().toList()) {
            List<String> targets = new ArrayList<>(dimensions(player, registry.get(id)));
            // Dimensions of this player's existing rooms for the structure are appended after the
            // computed targets, skipping ones already listed. They appear even when no live level
            // matches any more.
            for (CapsuleInstances.Instance room : CapsuleInstances.get(player.getServer()).rooms.values()) {
                if (room.owner.equals(player.getUUID()) && room.structure.equals(id.toString())
                        && !targets.contains(room.dimension)) {
                    targets.add(room.dimension);
                }
            }
            // Size is always Vec3i.ZERO here. The hint is the comma-joined target list, an empty
            // string when nothing matched.
            out.add(new Entry(id, Vec3i.ZERO, String.join(",", targets)));
            if (out.size() == MAX_ENTRIES) break;
        }
        out.sort(Comparator.comparing((Entry e) -> e.id().getNamespace()).thenComparing(e -> e.id().getPath()));
        return out.size() > MAX_ENTRIES ? List.copyOf(out.subList(0, MAX_ENTRIES)) : List.copyOf(out);
    }

    public static List<String> dimensions(ServerPlayer player, Structure structure) {
        List<ServerLevel> matching = matchingSources(player, structure);
        List<ServerLevel> scheduled = matching.stream().filter(l -> isScheduled(l, structure)).toList();
        if (!scheduled.isEmpty()) matching = new ArrayList<>(scheduled);
        // The "minecraft" namespace sorts first, then the full id. For example,
        // minecraft:overworld comes before examplemod:caves, so its target appears first after
        // distinct.
        matching.sort(Comparator
                .comparingInt((ServerLevel l) -> l.dimension().location().getNamespace().equals("minecraft") ? 0 : 1)
                .thenComparing(l -> l.dimension().location().toString()));
        // Several levels can map to the same target string, so duplicates are dropped while
        // keeping first-seen order.
        return matching.stream().map(DimensionCapsuleCatalog::targetFor).distinct().toList();
    }

    /**
     * Picks the first candidate level whose current or legacy target equals the given target,
     * using the same ordering as dimensions. Returns null when none fits.
     */
    public static ServerLevel sourceLevel(ServerPlayer player, Structure structure, String target) {
        return matchingSources(player, structure).stream()
                .filter(l -> compatibleTarget(l, target))
                .sorted(Comparator.comparingInt((ServerLevel l) -> l.dimension().location().getNamespace().equals("minecraft") ? 0 : 1)
                        .thenComparing(l -> l.dimension().location().toString()))
                .findFirst().orElse(null);
    }

    /** Uses the named source dimension when one is given, otherwise the best matching level. */
    public static ServerLevel sourceLevel(ServerPlayer player, Structure structure, String target,
                                          String sourceDimension) {
        // A null or blank source name falls back to automatic selection.
        if (sourceDimension == null || sourceDimension.isBlank()) {
            return sourceLevel(player, structure, target);
        }
        ResourceLocation id;
        try {
            // A malformed dimension id yields null instead of an exception.
            id = ResourceLocation.parse(sourceDimension);
        } catch (RuntimeException invalid) {
            return null;
        }
        ServerLevel level = player.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        // Rejects a level that does not exist, is itself a capsule, or maps to a different target.
        // Unlike matchingSources, no structure-set check is made here.
        if (level == null || isCapsuleLevel(level) || !compatibleTarget(level, target)) return null;
        BiomeSource biomes = level.getChunkSource().getGenerator().getBiomeSource();
        // The named level is accepted only if its biome source can yield at least one biome the
        // structure may generate in.
        return biomes.possibleBiomes().stream().anyMatch(structure.biomes()::contains) ? level : null;
    }

    private static List<ServerLevel> matchingSources(ServerPlayer player, Structure structure) {
        List<ServerLevel> matching = new ArrayList<>();
        for (ServerLevel level : player.getServer().getAllLevels()) {
            // Capsule levels are skipped so a capsule is never offered as the source of another
            // capsule.
            if (isCapsuleLevel(level)) continue;
            BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
            if (source.possibleBiomes().stream().anyMatch(structure.biomes()::contains)) matching.add(level);
        }
        List<ServerLevel> scheduled = matching.stream().filter(l -> isScheduled(l, structure)).toList();
        // Levels whose structure sets include the structure win. If none do, biome overlap alone
        // is enough.
        return scheduled.isEmpty() ? matching : new ArrayList<>(scheduled);
    }

    private static boolean isCapsuleLevel(ServerLevel level) {
        return CapsuleDimensions.isCapsule(level.dimension().location());
    }

    public static String targetFor(ServerLevel source) {
        return CapsuleDimensions.targetFor(source.dimension().location());
    }

    private static boolean compatibleTarget(ServerLevel level, String target) {
        // Accepts both the target CapsuleDimensions gives now and the fixed legacy strings.
        return targetFor(level).equals(target) || legacyTargetFor(level).equals(target);
    }

    private static String legacyTargetFor(ServerLevel level) {
        ResourceLocation id = level.dimension().location();
        // The nether is tested before the end using path substrings. For example, a path
        // "hellscape" yields the nether target. A path "frontend" fails the nether tests, then
        // contains "end", so it yields the end target.
        if (id.equals(ResourceLocation.parse("minecraft:the_nether"))
                || level.dimensionType().ultraWarm()
                || id.getPath().contains("nether") || id.getPath().contains("hell")) {
            return "useless_stretcher:capsule_nether";
        }
        if (id.equals(ResourceLocation.parse("minecraft:the_end"))
                || level.dimensionType().effectsLocation().equals(ResourceLocation.parse("minecraft:the_end"))
                || id.getPath().contains("end") || id.getPath().contains("other")) {
            return "useless_stretcher:capsule_end";
        }
        // Anything not matched as nether or end falls back to the overworld target.
        return "useless_stretcher:capsule_overworld";
    }

    private static boolean isScheduled(ServerLevel level, Structure structure) {
        // Compares structures by identity (==), so only the same registered instance counts as
        // scheduled.
        return level.getChunkSource().getGeneratorState().possibleStructureSets().stream()
                .anyMatch(set -> set.value().structures().stream()
                        .anyMatch(entry -> entry.structure().value() == structure));
    }

    /** Guesses a capsule target from the structure id's namespace and path tokens. */
    public static String dimensionHint(ResourceLocation id) {
        String path = id.getPath();
        // Two path prefixes in this one namespace get fixed targets before the token rules run.
        if (id.getNamespace().equals("ae2lt")) {
            if (path.startsWith("firmament_starship/")) return CAPSULE_END;
            if (path.startsWith("alien_starship/")) return CAPSULE_OVERWORLD;
        }
        // Splits on runs of / : _ . or -. For example, "minecraft:bastion_remnant" becomes
        // [minecraft, bastion, remnant], which gives the nether. Because "end" is checked first,
        // "x:nether_end_gate" gives the end.
        List<String> tokens = List.of((id.getNamespace() + ':' + path).split("[/:_.-]+"));
        if (tokens.contains("end") || tokens.contains("ender")) return CAPSULE_END;
        if (tokens.contains("nether") || tokens.contains("hell") || tokens.contains("bastion")) return CAPSULE_NETHER;
        if (tokens.contains("overworld") || tokens.contains("surface")) return CAPSULE_OVERWORLD;
        return CAPSULE_OVERWORLD;
    }

    public static Entry find(ServerPlayer player, String id) {
        // Null or blank ids return null without running a scan.
        if (id == null || id.isBlank()) {
            return null;
        }
        // Runs a full scan on every call and matches the exact string form, such as
        // "minecraft:stronghold".
        return scan(player).stream()
                .filter(e -> e.id().toString().equals(id))
                .findFirst()
                .orElse(null);
    }

}
