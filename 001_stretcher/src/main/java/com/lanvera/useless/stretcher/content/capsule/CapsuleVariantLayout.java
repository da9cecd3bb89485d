/*
 * Computes a rotation-independent fingerprint, overall size, root template, template family and a
 * 64 by 64 footprint image for a generated structure plan. inspect serializes each piece to NBT
 * and hashes its non-positional metadata into an identity string. It also records each piece's
 * bounding box, rotation or facing, and optional anchor, and unions all the boxes. It then turns
 * every piece through each quarter rotation, sorts them into a canonical order, hashes the layout
 * relative to the rotated overall box, and keeps the smallest hex digest. All hashing goes through
 * length-prefixed text and fixed eight-byte numbers, and the MAX_ limits cap how much NBT is
 * walked, throwing IllegalArgumentException once exceeded.
 */
package com.lanvera.useless.stretcher.content.capsule;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class CapsuleVariantLayout {
    /**
     * Caps on inspection work: piece count, keys per compound, total NBT nodes per identity walk,
     * nesting depth, and characters per hashed string.
     */
    private static final int MAX_PIECES = 8192;
    private static final int MAX_FIELDS = 128;
    private static final int MAX_NODES = 2048;
    private static final int MAX_DEPTH = 12;
    private static final int MAX_TEXT = 4096;

    /**
     * Keys skipped when hashing a piece's top-level tag, matched after lower-casing, so placement
     * and template data do not change a piece's identity; pool_element is hashed separately
     * beforehand.
     */
    private static final Set<String> POSITION_FIELDS = Set.of(
        "bb", "o", "posx", "posy", "posz", "tpx", "tpy", "tpz",
        "hpos", "ypos", "rotation", "rot", "rot2", "junctions",
        "template", "templatename", "template_name", "pool_element");

    private CapsuleVariantLayout() {}

    /**
     * pixels holds 64 by 64 ARGB values in row-major order, row index z and column x.
     */
    public record Layout(
        String fingerprint,
        String family,
        String template,
        int sx,
        int sy,
        int sz,
        int pieces,
        int[] pixels
    ) {}

    /**
     * Throws IllegalArgumentException for a missing, invalid, empty or oversized plan, and for any
     * piece whose data breaks the limits.
     */
    public static Layout inspect(StructureStart start, StructurePieceSerializationContext context) {
        if (start == null || !start.isValid() || start.getPieces().isEmpty()) {
            throw new IllegalArgumentException("Cannot inspect an empty native structure plan");
        }
        if (start.getPieces().size() > MAX_PIECES) {
            throw new IllegalArgumentException("Native plan has too many pieces to inspect");
        }

        var pieces = new ArrayList<Piece>(start.getPieces().size());
        Bounds bounds = null;
        var rootTemplate = "";
        for (var i = 0; i < start.getPieces().size(); i++) {
            var piece = start.getPieces().get(i);
            var tag = piece.createTag(context);
            var template = rootTemplate(piece, tag);
            // Only the first piece's template becomes the root template used for the digest,
            // family and Layout.
            if (i == 0) {
                rootTemplate = template;
            }
            var box = piece.getBoundingBox();
            var bb = new Bounds(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
            // Bounding box coordinates are inclusive, so max equal to min is a valid one-block
            // span.
            if (bb.x1 < bb.x0 || bb.y1 < bb.y0 || bb.z1 < bb.z0) {
                throw new IllegalArgumentException("Native piece has an invalid bounding box");
            }
            bounds = bounds == null ? bb : bounds.union(bb);
            // Template pieces are described by their rotation ordinal and get facing 0,0; pieces
            // without a template get rotation -1 and use the step of their orientation, or 0,0
            // when they have none.
            var facing = template.isEmpty() ? piece.getOrientation() : null;
            // Only pieces of this exact class name treat a long "c" tag as an absolute position:
            // it is left out of the identity and used as the anchor.
            var absoluteCenter = piece.getClass().getName().equals("appeng.worldgen.meteorite.MeteoriteStructurePiece");
            pieces.add(new Piece(
                bb,
                identity(tag, template, absoluteCenter),
                template.isEmpty() ? -1 : piece.getRotation().ordinal(),
                facing == null ? 0 : facing.getStepX(),
                facing == null ? 0 : facing.getStepZ(),
                anchor(tag, absoluteCenter)
            ));
        }

        // The fingerprint is the smallest digest over all four horizontal rotations.
        String fingerprint = null;
        for (var turn = 0; turn < 4; turn++) {
            var boundingBox = bounds.rotate(turn);
            var ordered = new ArrayList<View>(pieces.size());
            for (var piece : pieces) {
                ordered.add(new View(
                    piece.identity, piece.bounds.rotate(turn),
                    piece.rotation < 0 ? -1 : piece.rotation + turn & 3,
                    rotateX(piece.facingX, piece.facingZ, turn),
                    rotateZ(piece.facingX, piece.facingZ, turn),
                    piece.anchor != null,
                    piece.anchor == null ? Long.MIN_VALUE
                        : rotateX((long) piece.anchor.getX(), (long) piece.anchor.getZ(), turn),
                    piece.anchor == null ? Long.MIN_VALUE : piece.anchor.getY(),
                    piece.anchor == null ? Long.MIN_VALUE
                        : rotateZ((long) piece.anchor.getX(), (long) piece.anchor.getZ(), turn)
                ));
            }
            // Sorting on identity and then every rotated coordinate makes the hash independent of
            // the order in which the plan lists its pieces.
            ordered.sort(Comparator
                .comparing((View piece) -> piece.identity)
                .thenComparingLong(piece -> piece.bounds.x0)
                .thenComparingLong(piece -> piece.bounds.y0)
                .thenComparingLong(piece -> piece.bounds.z0)
                .thenComparingLong(piece -> piece.bounds.x1)
                .thenComparingLong(piece -> piece.bounds.y1)
                .thenComparingLong(piece -> piece.bounds.z1)
                .thenComparingInt(piece -> piece.rotation)
                .thenComparingInt(piece -> piece.facingX)
                .thenComparingInt(piece -> piece.facingZ)
                .thenComparingLong(piece -> piece.anchorX)
                .thenComparingLong(piece -> piece.anchorY)
                .thenComparingLong(piece -> piece.anchorZ));

            // The version string, overall size, piece count and root template come first, so plans
            // that differ in these never share a digest input.
            var digest = digest();
            text(digest, "capsule-piece-layout-v1");
            number(digest, boundingBox.width());
            number(digest, boundingBox.height());
            number(digest, boundingBox.depth());
            number(digest, pieces.size());
            text(digest, rootTemplate);
            for (var piece : ordered) {
                var bb = piece.bounds;
                text(digest, piece.identity);
                // Offsets are taken from the rotated overall box minimum, so the same layout built
                // at another position hashes the same way.
                number(digest, bb.x0 - boundingBox.x0);
                number(digest, bb.y0 - boundingBox.y0);
                number(digest, bb.z0 - boundingBox.z0);
                number(digest, bb.x1 - boundingBox.x0);
                number(digest, bb.y1 - boundingBox.y0);
                number(digest, bb.z1 - boundingBox.z0);
                number(digest, piece.rotation);
                number(digest, piece.facingX);
                number(digest, piece.facingZ);
                // The presence flag is hashed before the anchor, so a piece with no anchor cannot
                // collide with one whose anchor offsets happen to match.
                number(digest, piece.hasAnchor ? 1 : 0);
                if (piece.hasAnchor) {
                    number(digest, piece.anchorX - boundingBox.x0);
                    number(digest, piece.anchorY - boundingBox.y0);
                    number(digest, piece.anchorZ - boundingBox.z0);
                }
            }
            var candidate = HexFormat.of().formatHex(digest.digest());
            // Hex strings of equal length compare in byte order, so the smallest of the four is
            // the same whichever rotation the plan was generated in.
            if (fingerprint == null || candidate.compareTo(fingerprint) < 0) {
                fingerprint = candidate;
            }
        }
        // Sizes and footprint use the unrotated bounds, so unlike the fingerprint they follow the
        // plan's own orientation.
        return new Layout(
            fingerprint, family(rootTemplate), rootTemplate,
            dimension(bounds.width()), dimension(bounds.height()), dimension(bounds.depth()),
            pieces.size(), footprint(pieces, bounds));
    }

    /**
     * Hashes the piece type id, the template, the pool_element subtree and then every other
     * top-level key in sorted order; one node budget is shared by all of these.
     */
    private static String identity(CompoundTag tag, String template, boolean absoluteCenter) {
        var digest = digest();
        text(digest, tag.getString("id"));
        text(digest, template);
        int[] budget = {MAX_NODES};
        if (tag.contains("pool_element", Tag.TAG_COMPOUND)) {
            metadata(digest, tag.getCompound("pool_element"), 0, budget);
        }
        var keys = tag.getAllKeys().stream().sorted().toList();
        if (keys.size() > MAX_FIELDS) {
            throw new IllegalArgumentException("Native piece has too many metadata fields");
        }
        for (var key : keys) {
            // Lower-casing is used only for matching; the key is hashed with its original case.
            var lower = key.toLowerCase(Locale.ROOT);
            if (POSITION_FIELDS.contains(lower)
                    || absoluteCenter && lower.equals("c")
                    || lootSeed(lower)) {
                continue;
            }
            var value = tag.get(key);
            if (value == null) {
                continue;
            }
            text(digest, key);
            metadata(digest, value, 0, budget);
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    /**
     * Each call consumes one unit of the shared budget, and the tag type id is hashed first so
     * that, for example, an int 1 and a string "1" differ.
     */
    private static void metadata(MessageDigest digest, Tag tag, int depth, int[] budget) {
        if (depth > MAX_DEPTH || --budget[0] < 0) {
            throw new IllegalArgumentException("Native pool metadata exceeds inspection bounds");
        }
        number(digest, tag.getId());
        if (tag instanceof CompoundTag compound) {
            var keys = compound.getAllKeys().stream().sorted().toList();
            if (keys.size() > MAX_FIELDS) {
                throw new IllegalArgumentException("Native pool has too many metadata fields");
            }
            for (var key : keys) {
                var lower = key.toLowerCase(Locale.ROOT);
                // Loot-seed keys are dropped at every depth, so only the seed varying does not
                // change the identity.
                if (lootSeed(lower)) {
                    continue;
                }
                text(digest, key);
                metadata(digest, compound.get(key), depth + 1, budget);
            }
        } else if (tag instanceof ListTag list) {
            // The list length is hashed before the items so that nested lists cannot be regrouped
            // without changing the digest.
            if (list.size() > MAX_NODES) {
                throw new IllegalArgumentException("Native pool metadata list is too large");
            }
            number(digest, list.size());
            for (var item : list) {
                metadata(digest, item, depth + 1, budget);
            }
        } else if (tag instanceof ByteArrayTag byteArray) {
            var values = byteArray.getAsByteArray();
            arrayBudget(values.length, budget);
            number(digest, values.length);
            digest.update(values);
        } else if (tag instanceof IntArrayTag intArray) {
            var values = intArray.getAsIntArray();
            arrayBudget(values.length, budget);
            number(digest, values.length);
            for (var value : values) {
                number(digest, value);
            }
        } else if (tag instanceof LongArrayTag longArray) {
            var values = longArray.getAsLongArray();
            arrayBudget(values.length, budget);
            number(digest, values.length);
            for (var value : values) {
                number(digest, value);
            }
        } else {
            // Any other tag, such as a number or string, is hashed through its string form.
            text(digest, tag.getAsString());
        }
    }

    /**
     * Each array element uses one unit of the shared budget; with 2048 units left, a 300-element
     * array leaves 1748, and any array longer than MAX_NODES is rejected outright.
     */
    private static void arrayBudget(int length, int[] budget) {
        if (length > MAX_NODES || (budget[0] -= length) < 0) {
            throw new IllegalArgumentException("Native layout array exceeds inspection bounds");
        }
    }

    /**
     * Matches any key containing both words, for example "loottableseed".
     */
    private static boolean lootSeed(String lower) {
        return lower.contains("loot") && lower.contains("seed");
    }

    /**
     * Prefers the first location found in pool_element, then tries the four template keys in
     * order. A bare name on an end city or woodland mansion piece is first given that structure's
     * prefix, and the first value that parses as a resource location wins.
     */
    private static String rootTemplate(StructurePiece piece, CompoundTag tag) {
        if (tag.contains("pool_element", Tag.TAG_COMPOUND)) {
            var fromPool = poolTemplate(tag.getCompound("pool_element"), 0, new int[] {MAX_NODES});
            if (!fromPool.isEmpty()) {
                return fromPool;
            }
        }
        for (var field : List.of("Template", "template", "TemplateName", "template_name")) {
            var raw = tag.getString(field);
            if (!raw.isEmpty() && raw.indexOf(':') < 0) {
                if (piece.getType() == StructurePieceType.END_CITY_PIECE) {
                    raw = "minecraft:end_city/" + raw;
                } else if (piece.getType() == StructurePieceType.WOODLAND_MANSION_PIECE) {
                    raw = "minecraft:woodland_mansion/" + raw;
                }
            }
            var id = identifier(raw);
            if (!id.isEmpty()) {
                return id;
            }
        }
        return "";
    }

    /**
     * Depth-first search: an element's own location wins, otherwise its "elements" children are
     * searched in order, and the first non-empty result is returned.
     */
    private static String poolTemplate(CompoundTag element, int depth, int[] budget) {
        if (depth > MAX_DEPTH || --budget[0] < 0) {
            throw new IllegalArgumentException("Native pool nesting is too deep");
        }
        var id = identifier(element.getString("location"));
        if (!id.isEmpty()) {
            return id;
        }
        var list = element.getList("elements", Tag.TAG_COMPOUND);
        if (list.size() > MAX_NODES) {
            throw new IllegalArgumentException("Native pool list is too large");
        }
        for (var i = 0; i < list.size(); i++) {
            id = poolTemplate(list.getCompound(i), depth + 1, budget);
            if (!id.isEmpty()) {
                return id;
            }
        }
        return "";
    }

    /**
     * Empty or longer-than-256 input gives "", and a successful parse returns the normalized
     * string form of the resource location.
     */
    private static String identifier(String raw) {
        if (raw.isEmpty() || raw.length() > 256) {
            return "";
        }
        var id = ResourceLocation.tryParse(raw);
        return id == null ? "" : id.toString();
    }

    /**
     * Bastion templates map to their top branch, so "minecraft:bastion/units/a/b" gives
     * "minecraft:bastion/units"; others drop the last path segment, so "minecraft:a/b/c" gives
     * "minecraft:a/b", and a template with no slash is returned whole.
     */
    private static String family(String template) {
        for (var branch : List.of("treasure", "bridge", "hoglin_stable", "units")) {
            if (template.startsWith("minecraft:bastion/" + branch + "/")) {
                return "minecraft:bastion/" + branch;
            }
        }
        if (template.isEmpty()) {
            return "unknown";
        }
        var slash = template.lastIndexOf('/');
        return slash < 0 ? template : template.substring(0, slash);
    }

    /**
     * All three numeric Pos keys take precedence over the TP keys, and a prefix is used only when
     * all three of its coordinates are present.
     */
    private static BlockPos anchor(CompoundTag tag, boolean absoluteCenter) {
        for (var prefix : List.of("Pos", "TP")) {
            var x = prefix + "X";
            var y = prefix + "Y";
            var z = prefix + "Z";
            if (tag.contains(x, Tag.TAG_ANY_NUMERIC)
                    && tag.contains(y, Tag.TAG_ANY_NUMERIC)
                    && tag.contains(z, Tag.TAG_ANY_NUMERIC)) {
                return new BlockPos(tag.getInt(x), tag.getInt(y), tag.getInt(z));
            }
        }
        return absoluteCenter && tag.contains("c", Tag.TAG_LONG)
            ? BlockPos.of(tag.getLong("c"))
            : null;
    }

    /**
     * The grid is 65 wide because the exclusive end x1 or z1 can reach 64, one past the last
     * pixel.
     */
    private static int[] footprint(List<Piece> pieces, Bounds bounds) {
        // 2D difference array; a prefix sum below turns it into per-pixel piece counts.
        var coverage = new int[65 * 65];
        for (var piece : pieces) {
            var box = piece.bounds;
            // Each piece covers whole pixels from its scaled min to its scaled max, so even a
            // one-block piece marks at least one pixel.
            var x0 = pixel(box.x0 - bounds.x0, bounds.width());
            var z0 = pixel(box.z0 - bounds.z0, bounds.depth());
            var x1 = pixel(box.x1 - bounds.x0, bounds.width()) + 1;
            var z1 = pixel(box.z1 - bounds.z0, bounds.depth()) + 1;
            coverage[z0 * 65 + x0]++;
            coverage[z0 * 65 + x1]--;
            coverage[z1 * 65 + x0]--;
            coverage[z1 * 65 + x1]++;
        }
        var pixels = new int[64 * 64];
        for (var z = 0; z < 64; z++) {
            for (var x = 0; x < 64; x++) {
                var i = z * 65 + x;
                // Inclusion-exclusion over the already summed left, upper and upper-left cells
                // turns the difference marks into the number of pieces covering this pixel.
                var count = coverage[i]
                    + (x > 0 ? coverage[i - 1] : 0)
                    + (z > 0 ? coverage[i - 65] : 0)
                    - (x > 0 && z > 0 ? coverage[i - 66] : 0);
                // The running sum is written back in place, because later cells read these cells
                // as prefix sums rather than raw marks.
                coverage[i] = count;
                // Pixels get one of three values for zero, exactly one, or two or more covering
                // pieces.
                pixels[z * 64 + x] = count <= 0 ? 0xFF171B20
                    : count == 1 ? 0xFF6C9CA8 : 0xFF8FBCC4;
            }
        }
        // Outline the root piece.
        var root = pieces.getFirst().bounds;
        var x0 = pixel(root.x0 - bounds.x0, bounds.width());
        var z0 = pixel(root.z0 - bounds.z0, bounds.depth());
        var x1 = pixel(root.x1 - bounds.x0, bounds.width());
        var z1 = pixel(root.z1 - bounds.z0, bounds.depth());
        for (var x = x0; x <= x1; x++) {
            pixels[z0 * 64 + x] = 0xFFE9BF67;
            pixels[z1 * 64 + x] = 0xFFE9BF67;
        }
        for (var z = z0; z <= z1; z++) {
            pixels[z * 64 + x0] = 0xFFE9BF67;
            pixels[z * 64 + x1] = 0xFFE9BF67;
        }
        return pixels;
    }

    /**
     * Scales by floor division and clamps to 0..63; with span 10, offset 9 maps to 90 / 10 = 9 ×
     * 64 / 10 = 57. Math.max stops a zero span from dividing by zero.
     */
    private static int pixel(long offset, long span) {
        return (int) Math.clamp(offset * 64 / Math.max(1, span), 0, 63);
    }

    /**
     * Rejects spans that are not positive or do not fit in an int.
     */
    private static int dimension(long span) {
        if (span <= 0 || span > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Native layout dimension is out of range");
        }
        return (int) span;
    }

    /**
     * Every Java platform must provide SHA-256, so the checked exception is wrapped rather than
     * declared.
     */
    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /**
     * The byte-length prefix keeps concatenations apart, so "ab" then "c" hashes differently from
     * "a" then "bc". The limit is checked on char count before UTF-8 encoding.
     */
    private static void text(MessageDigest digest, String value) {
        if (value.length() > MAX_TEXT) {
            throw new IllegalArgumentException("Native layout metadata text is too large");
        }
        var bytes = value.getBytes(StandardCharsets.UTF_8);
        number(digest, bytes.length);
        digest.update(bytes);
    }

    /**
     * Writes all eight bytes big-endian; int arguments are sign-extended, so -1 becomes eight 0xFF
     * bytes.
     */
    private static void number(MessageDigest digest, long value) {
        for (var shift = 56; shift >= 0; shift -= 8) {
            digest.update((byte) (value >>> shift));
        }
    }

    /**
     * Int overloads used for facing steps, whose values stay within -1..1.
     */
    private static int rotateX(int x, int z, int turn) {
        return (int) rotateX((long) x, (long) z, turn);
    }

    private static int rotateZ(int x, int z, int turn) {
        return (int) rotateZ((long) x, (long) z, turn);
    }

    /**
     * Quarter turn k maps (x, z) to (-z, x) applied k times; for example (1, 0) turns into (0, 1)
     * after one turn. rotateZ gives the matching z, and turn is reduced mod 4.
     */
    private static long rotateX(long x, long z, int turn) {
        return switch (turn & 3) {
            case 1 -> -z;
            case 2 -> -x;
            case 3 -> z;
            default -> x;
        };
    }

    private static long rotateZ(long x, long z, int turn) {
        return switch (turn & 3) {
            case 1 -> x;
            case 2 -> -z;
            case 3 -> -x;
            default -> z;
        };
    }

    /**
     * rotation is -1 for pieces without a template, facing is 0,0 for pieces with one, and anchor
     * is null when none was found.
     */
    private record Piece(
        Bounds bounds,
        String identity,
        int rotation,
        int facingX,
        int facingZ,
        BlockPos anchor
    ) {}

    /**
     * A piece as seen after one quarter-turn rotation; missing anchors hold Long.MIN_VALUE so that
     * the sort comparator never needs a null check.
     */
    private record View(
        String identity,
        Bounds bounds,
        int rotation,
        int facingX,
        int facingZ,
        boolean hasAnchor,
        long anchorX,
        long anchorY,
        long anchorZ
    ) {}

    /**
     * Inclusive block bounds held as longs so that negation and subtraction cannot overflow int.
     */
    private record Bounds(long x0, long y0, long z0, long x1, long y1, long z1) {
        long width() { return x1 - x0 + 1; }
        long height() { return y1 - y0 + 1; }
        long depth() { return z1 - z0 + 1; }

        Bounds union(Bounds other) {
            return new Bounds(
                Math.min(x0, other.x0), Math.min(y0, other.y0), Math.min(z0, other.z0),
                Math.max(x1, other.x1), Math.max(y1, other.y1), Math.max(z1, other.z1));
        }

        /**
         * Applies the same mapping as rotateX and rotateZ, swapping min and max where negation
         * reverses order; with x 0..2 and z 5..6, turn 1 gives x -6..-5 and z 0..2.
         */
        Bounds rotate(int turn) {
            return switch (turn & 3) {
                case 1 -> new Bounds(-z1, y0, x0, -z0, y1, x1);
                case 2 -> new Bounds(-x1, y0, -z1, -x0, y1, -z0);
                case 3 -> new Bounds(z0, y0, -x1, z1, y1, -x0);
                default -> this;
            };
        }
    }
}
