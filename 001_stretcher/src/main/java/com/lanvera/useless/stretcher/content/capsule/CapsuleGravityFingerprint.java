/*
 * Produces SHA-256 hex fingerprints of a capsule room's saved state and of the environment a room
 * is generated in. `hash` turns an NBT tree into a typed, key-sorted binary stream that goes
 * straight into a digest, so equal trees always give equal strings. `room` strips transient keys
 * from a copy before `roomHash` hashes it. `environment` builds a compound from both levels'
 * dimension and generator encodings, the sorted registry key lists and a separate resource
 * signature, then hashes that compound with the same encoder. Depth, file-count and byte limits,
 * and interrupt checks, stop oversized or cancelled work with an exception instead of a partial
 * result.
 */
package com.lanvera.useless.stretcher.content.capsule;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Canonical fingerprints for room state and the complete
 * source/target/resource environment.
 */
public final class CapsuleGravityFingerprint {
    /**
     * Recursion bound for writeTag; the root is depth 0 and only depth > 512 throws, so 513
     * nesting levels are accepted.
     */
    private static final int MAX_DEPTH = 512;
    /**
     * Counts distinct resource locations after all roots merged so far, since the TreeMap
     * collapses equal keys.
     */
    private static final int MAX_RESOURCE_FILES = 100_000;
    /**
     * 128 MiB, 134,217,728 bytes, summed over the content of every listed file rather than per
     * file.
     */
    private static final long MAX_RESOURCE_BYTES = 128L * 1024L * 1024L;
    /**
     * Top-level resource folders scanned by resourceSignature; only `.json` and `.nbt` files
     * beneath them are included.
     */
    private static final List<String> RESOURCE_ROOTS = List.of(
            "worldgen", "structure", "structures", "dimension", "dimension_type",
            "tags", "loot_table", "loot_tables", "neoforge", "forge", "biome_modifier",
            "structure_modifier", "global_loot_modifiers");

    /**
     * Static utility; no instances.
     */
    private CapsuleGravityFingerprint() {}

    /**
     * Canonical typed SHA-256 over an NBT tree. Unlike {@code Tag#toString},
     * the binary encoding pins primitive types, payload widths, element IDs,
     * list bounds, sorted compound keys and exact floating-point bit patterns;
     * empty lists may carry any element ID 0-12.
     */
    public static String hash(Tag tag) {
        Objects.requireNonNull(tag, "tag");
        MessageDigest digest = digest();
        // A fixed prefix keeps this digest distinct from the resource-signature digest, which
        // starts with a different prefix.
        digest.update("capsule-gravity-canonical-nbt-v1".getBytes(StandardCharsets.US_ASCII));
        // The encoded bytes go only into the digest through a null sink, so no copy of the
        // encoding is kept in memory.
        try (DataOutputStream output = new DataOutputStream(
                new DigestOutputStream(OutputStream.nullOutputStream(), digest))) {
            writeTag(output, tag, 0);
        } catch (IOException exception) {
            // Any IOException from encoding is rethrown unchecked, so callers see no checked
            // exception.
            throw new IllegalStateException("Cannot encode canonical gravity checkpoint", exception);
        }
        // Lowercase hex of 32 bytes, 64 characters.
        return HexFormat.of().formatHex(digest.digest());
    }

    /** A non-mutating checkpoint copy without the transient generation state. */
    public static CompoundTag room(CapsuleInstances.Instance room) {
        // Keys are removed from a copy, so the removals act only on the returned tag.
        CompoundTag state = Objects.requireNonNull(room, "room").save().copy();
        // Rooms that differ only in these keys get the same hash; a key that is absent is simply
        // skipped by remove.
        for (String key : List.of(
                "error", "generating", "progress", "pixels",
                "completion_notified", "planning_off_thread")) {
            state.remove(key);
        }
        return state;
    }

    public static String roomHash(CapsuleInstances.Instance room) {
        return hash(room(room));
    }

    /** Hashes the source and target levels, the registry keys and the worldgen resources. */
    public static String environment(ServerLevel source, ServerLevel target) {
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(target, "target");
        MinecraftServer server = source.getServer();
        // Identity comparison: levels from two different server objects are rejected.
        if (server != target.getServer()) {
            throw new IllegalArgumentException("Source and target must belong to the same server epoch");
        }
        // Captured before any work and compared again after the resource scan, so a manager
        // replaced meanwhile aborts instead of mixing data.
        ResourceManager resources = server.getResourceManager();
        CompoundTag environment = new CompoundTag();
        // A format number inside the hashed data, so a different layout gives a different hash.
        environment.putInt("format", 1);
        environment.put("source", level(source));
        environment.put("target", level(target));
        CompoundTag registries = new CompoundTag();
        // Registries are ordered by their key string and each registry's keys are sorted, so the
        // result does not depend on iteration order; for example "minecraft:b" is written before
        // "mod:a".
        for (RegistryAccess.RegistryEntry<?> registry : server.registryAccess()
                .registries().sorted(Comparator.comparing(
                        entry -> entry.key().location().toString())).toList()) {
            ListTag keys = new ListTag();
            registry.value().keySet().stream().map(ResourceLocation::toString)
                    .sorted().forEach(key -> keys.add(StringTag.valueOf(key)));
            registries.put(registry.key().location().toString(), keys);
        }
        environment.put("registry_keys", registries);
        // The resource signature is stored as a hex string and hashed a second time as part of
        // this compound.
        environment.putString("resource_signature", resourceSignature(server, resources));
        if (resources != server.getResourceManager()) {
            throw new IllegalStateException("Resource manager changed during gravity preflight");
        }
        return hash(environment);
    }

    /**
     * Records dimension id, seed, build bounds, sea level, the dimension type key ("" when the
     * holder has no key) and the codec encodings of the dimension type and chunk generator; a
     * failed encoding throws.
     */
    private static CompoundTag level(ServerLevel level) {
        CompoundTag output = new CompoundTag();
        output.putString("dimension", level.dimension().location().toString());
        output.putLong("seed", level.getSeed());
        output.putInt("min_y", level.getMinBuildHeight());
        output.putInt("height", level.getHeight());
        output.putInt("sea_level", level.getSeaLevel());
        output.putString("type_key", level.dimensionTypeRegistration().unwrapKey()
                .map(key -> key.location().toString()).orElse(""));
        // Registry-aware ops let the codecs encode registry references.
        RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        output.put("type", DimensionType.DIRECT_CODEC.encodeStart(ops, level.dimensionType())
                .result().orElseThrow(() -> new IllegalStateException(
                        "Cannot fingerprint source/target dimension type")));
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        // The class name is stored next to the codec output, so generators of different classes
        // differ even if they encode alike.
        output.putString("generator_class", generator.getClass().getName());
        output.put("generator", ChunkGenerator.CODEC.encodeStart(ops, generator)
                .result().orElseThrow(() -> new IllegalStateException(
                        "Cannot fingerprint source/target generator")));
        return output;
    }

    /**
     * Streams the sorted mod id and version pairs, then for each file its location, source pack id
     * and a SHA-256 of its content, into one digest.
     */
    private static String resourceSignature(MinecraftServer server, ResourceManager resources) {
        MessageDigest digest = digest();
        digest.update("capsule-gravity-environment-resources-v1".getBytes(StandardCharsets.US_ASCII));
        TreeMap<ResourceLocation, Resource> files = new TreeMap<>();
        for (String root : RESOURCE_ROOTS) {
            // Interruption is checked between roots and before every read, so cancellation throws
            // instead of returning a partial signature.
            if (Thread.currentThread().isInterrupted()) {
                throw new IllegalStateException("Gravity resource fingerprint interrupted");
            }
            files.putAll(resources.listResources(root, location -> location.getPath().endsWith(".json")
                    || location.getPath().endsWith(".nbt")));
            // Checked after each root is merged, so the root that crosses the limit throws at
            // once.
            if (files.size() > MAX_RESOURCE_FILES) {
                throw new IllegalStateException("Gravity resource fingerprint file limit");
            }
        }
        try (DataOutputStream output = new DataOutputStream(
                new DigestOutputStream(OutputStream.nullOutputStream(), digest))) {
            List<IModInfo> mods = ModList.get().getMods().stream()
                    .sorted(Comparator.comparing(IModInfo::getModId)).toList();
            // Count prefixes mark where the mod list and the file list end, so entries cannot run
            // together in the digest.
            output.writeInt(mods.size());
            for (IModInfo mod : mods) {
                writeString(output, mod.getModId());
                writeString(output, mod.getVersion().toString());
            }
            output.writeInt(files.size());
            long bytes = 0L;
            // One 8 KiB buffer is reused for every file.
            byte[] content = new byte[8192];
            for (Map.Entry<ResourceLocation, Resource> entry : files.entrySet()) {
                writeString(output, entry.getKey().toString());
                writeString(output, entry.getValue().sourcePackId());
                // Each file is hashed on its own and only its 32-byte digest enters the outer
                // stream, giving every file a fixed-size record.
                MessageDigest resourceDigest = digest();
                try (InputStream input = entry.getValue().open()) {
                    while (true) {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new IllegalStateException("Gravity resource fingerprint interrupted");
                        }
                        int count = input.read(content);
                        if (count < 0) {
                            break;
                        }
                        // read(byte[]) should return 0 only for an empty buffer; if a stream does
                        // it anyway, the one-byte read either moves forward or ends the file, so
                        // the loop cannot spin.
                        if (count == 0) {
                            int value = input.read();
                            if (value < 0) {
                                break;
                            }
                            bytes++;
                            resourceDigest.update((byte) value);
                        } else {
                            bytes += count;
                            resourceDigest.update(content, 0, count);
                        }
                        // The total runs across files: if the files before have read 134,200,000
                        // bytes, a further 20,000 pass the limit and throw during that file.
                        if (bytes > MAX_RESOURCE_BYTES) {
                            throw new IllegalStateException("Gravity resource fingerprint byte limit");
                        }
                    }
                }
                // Appends the 32-byte SHA-256 of this file's content.
                output.write(resourceDigest.digest());
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot fingerprint gravity environment resources", exception);
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    /**
     * Writes the tag ID byte, then a payload fixed by that ID; for example an IntTag of 5 becomes
     * 03 00 00 00 05.
     */
    private static void writeTag(DataOutputStream output, Tag tag, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Canonical NBT depth limit");
        }
        output.writeByte(tag.getId());
        switch (tag.getId()) {
            case Tag.TAG_END -> requireType(tag, EndTag.class);
            case Tag.TAG_BYTE -> output.writeByte(requireType(tag, ByteTag.class).getAsByte());
            case Tag.TAG_SHORT -> output.writeShort(requireType(tag, ShortTag.class).getAsShort());
            case Tag.TAG_INT -> output.writeInt(requireType(tag, IntTag.class).getAsInt());
            case Tag.TAG_LONG -> output.writeLong(requireType(tag, LongTag.class).getAsLong());
            // Raw bit patterns keep 0.0 and -0.0, and different NaN payloads, distinct.
            case Tag.TAG_FLOAT -> output.writeInt(Float.floatToRawIntBits(requireType(tag, FloatTag.class).getAsFloat()));
            case Tag.TAG_DOUBLE -> output.writeLong(Double.doubleToRawLongBits(requireType(tag, DoubleTag.class).getAsDouble()));
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] bytes = requireType(tag, ByteArrayTag.class).getAsByteArray();
                output.writeInt(bytes.length);
                output.write(bytes);
            }
            case Tag.TAG_STRING -> writeString(output, requireType(tag, StringTag.class).getAsString());
            case Tag.TAG_LIST -> {
                ListTag list = requireType(tag, ListTag.class);
                byte element = list.getElementType();
                // Accepts element IDs 0 to 12, and ID 0 only for an empty list; each item must
                // then carry exactly that ID.
                if (element < Tag.TAG_END || element > Tag.TAG_LONG_ARRAY
                        || element == Tag.TAG_END && !list.isEmpty()) {
                    throw new IllegalArgumentException("Unsupported NBT list element type");
                }
                // Written even for empty lists, so an empty list of compounds hashes differently
                // from an empty list with element ID 0.
                output.writeByte(list.getElementType());
                output.writeInt(list.size());
                for (Tag item : list) {
                    if (item.getId() != element) {
                        throw new IllegalArgumentException("NBT list element ID/type mismatch");
                    }
                    writeTag(output, item, depth + 1);
                }
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = requireType(tag, CompoundTag.class);
                // Keys are sorted so insertion order does not change the hash; the key count comes
                // first, then each key followed by its value.
                List<String> keys = compound.getAllKeys().stream().sorted().toList();
                output.writeInt(keys.size());
                for (String key : keys) {
                    writeString(output, key);
                    // A key listed by getAllKeys with no value throws instead of being skipped.
                    writeTag(output, Objects.requireNonNull(compound.get(key), "compound value"), depth + 1);
                }
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] values = requireType(tag, IntArrayTag.class).getAsIntArray();
                output.writeInt(values.length);
                for (int value : values) {
                    output.writeInt(value);
                }
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] values = requireType(tag, LongArrayTag.class).getAsLongArray();
                output.writeInt(values.length);
                for (long value : values) {
                    output.writeLong(value);
                }
            }
            default -> throw new IllegalArgumentException("Unsupported NBT tag ID: " + tag.getId());
        }
    }

    /**
     * Writes the length in UTF-16 units, then each char as two big-endian bytes, so "ab" becomes
     * 00 00 00 02 00 61 00 62; unlike writeUTF there is no 65,535 limit.
     */
    private static void writeString(DataOutputStream output, String value) throws IOException {
        output.writeInt(value.length());
        for (int index = 0; index < value.length(); index++) {
            output.writeChar(value.charAt(index));
        }
    }

    /**
     * Ties a reported ID to its Java class: a tag reporting ID 3 that is not an IntTag throws
     * instead of being encoded under the wrong layout.
     */
    private static <T extends Tag> T requireType(Tag value, Class<T> expected) {
        if (!expected.isInstance(value)) {
            throw new IllegalArgumentException("NBT tag ID/type mismatch");
        }
        return expected.cast(value);
    }

    /**
     * Returns a new instance on each call, since a MessageDigest keeps state; SHA-256 is required
     * on every Java platform, so the catch only satisfies the checked exception.
     */
    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("SHA-256 unavailable", exception);
        }
    }
}
