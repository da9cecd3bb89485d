/*
 * Stores a two-bit code for each cell of each 16x16x16 section of one chunk, packing 32 cells into
 * every long. Only sections with at least one nonzero cell are kept, in a TreeMap ordered by
 * section Y. set keeps each section's occupied count and the chunk total in step, creating a
 * section on its first nonzero cell and dropping it when the count reaches zero. load accepts only
 * the exact shape save writes. Any other input yields a blocked instance that keeps a copy of the
 * raw tag, refuses set, and returns that copy when saved.
 */
package com.lanvera.useless.stretcher.content.capsule;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Sparse native-gravity payload carried by a chunk, keyed by section.
 *
 * <p>Each cell stores source provenance (air, the three native gravity materials) in two bits.
 * Sections with no cells disappear entirely. Unsupported shapes are retained verbatim so
 * saving does not discard an unknown or damaged payload; such data is blocked and
 * {@link #set(int, int, int)} refuses to modify it.</p>
 */
public final class CapsuleChunkGravityData {
    /**
     * This is the value save writes, and the only format load accepts.
     */
    public static final int FORMAT = 1;
    public static final int CELLS_PER_SECTION = 16 * 16 * 16;
    /**
     * 4096 cells at 2 bits each is 8192 bits, which is 128 longs.
     */
    public static final int LONGS_PER_SECTION = CELLS_PER_SECTION / 32;
    public static final int NONE = 0;
    public static final int GRAVEL = 1;
    public static final int SAND = 2;
    public static final int RED_SAND = 3;

    /**
     * This mask sets the low bit of every two-bit cell; load uses it to count nonzero cells.
     */
    private static final long LOW_BITS = 0x5555_5555_5555_5555L;
    /**
     * load compares key sets with equals, so a missing or extra key blocks the payload.
     */
    private static final Set<String> ROOT_KEYS = Set.of("format", "sections");
    private static final Set<String> SECTION_KEYS = Set.of("y", "cells");

    private final int minSectionInclusive;
    private final int maxSectionExclusive;
    private final Map<Integer, Section> sections = new TreeMap<>();
    /**
     * Sum of occupied over all sections, updated by set and load.
     */
    private long cellCount;
    /**
     * An empty string means writable; blocked() stores a nonempty reason code.
     */
    private String blockedReason = "";
    /**
     * Set only on blocked instances.
     */
    private Tag opaquePayload;

    /**
     * The interval is half-open; equal bounds are rejected.
     */
    public CapsuleChunkGravityData(int minSectionInclusive, int maxSectionExclusive) {
        if (maxSectionExclusive <= minSectionInclusive) {
            throw new IllegalArgumentException("Empty or reversed chunk section interval");
        }
        this.minSectionInclusive = minSectionInclusive;
        this.maxSectionExclusive = maxSectionExclusive;
    }

    public int minSectionInclusive() { return minSectionInclusive; }
    public int maxSectionExclusive() { return maxSectionExclusive; }
    public int sectionCount() { return sections.size(); }
    public long cellCount() { return cellCount; }
    public boolean isEmpty() { return sections.isEmpty(); }
    public boolean isBlocked() { return !blockedReason.isEmpty(); }
    public String blockedReason() { return blockedReason; }

    /**
     * A missing section reads as NONE, but an out-of-range address throws.
     */
    public int get(int sectionY, int cellIndex) {
        checkAddress(sectionY, cellIndex);
        Section section = sections.get(sectionY);
        return section == null ? NONE : codeAt(section.cells, cellIndex);
    }

    /**
     * Returns true only if the stored code changed. Arguments are checked before the blocked
     * state, so bad input throws IllegalArgumentException even on blocked data.
     */
    public boolean set(int sectionY, int cellIndex, int code) {
        checkAddress(sectionY, cellIndex);
        if (code < NONE || code > RED_SAND) {
            throw new IllegalArgumentException("Gravity cell code must be 0..3");
        }
        if (isBlocked()) {
            throw new IllegalStateException("Read-only capsule gravity provenance: " + blockedReason);
        }

        Section section = sections.get(sectionY);
        int old = section == null ? NONE : codeAt(section.cells, cellIndex);
        // Returning here also stops a clear on a missing section from creating an empty one.
        if (old == code) return false;
        if (section == null) {
            section = new Section(new long[LONGS_PER_SECTION], 0);
            sections.put(sectionY, section);
        }

        // Example: cellIndex 37 gives word 1 and shift 10, so the cell occupies bits 10–11 of
        // cells[1].
        int word = cellIndex >>> 5;
        int shift = (cellIndex & 31) << 1;
        section.cells[word] = (section.cells[word] & ~(3L << shift)) | ((long) code << shift);
        // A change from NONE to nonzero increments the counts, and nonzero to NONE decrements
        // them. Nonzero to nonzero leaves them alone. Removing the section at zero keeps stored
        // data canonical, since load rejects all-zero sections.
        if (old == NONE) {
            section.occupied++;
            cellCount++;
        } else if (code == NONE) {
            section.occupied--;
            cellCount--;
            if (section.occupied == 0) sections.remove(sectionY);
        }
        return true;
    }

    public boolean clear(int sectionY, int cellIndex) {
        return set(sectionY, cellIndex, NONE);
    }

    /**
     * Sections are written in ascending Y because the map is a TreeMap.
     */
    public CompoundTag save() {
        if (isBlocked()) {
            if (opaquePayload instanceof CompoundTag tag) return tag.copy();
            throw new IllegalStateException("Non-compound capsule gravity payload requires saveTag()");
        }

        CompoundTag root = new CompoundTag();
        root.putInt("format", FORMAT);
        ListTag list = new ListTag();
        for (Map.Entry<Integer, Section> entry : sections.entrySet()) {
            CompoundTag section = new CompoundTag();
            section.putInt("y", entry.getKey());
            // The array is cloned so that later set calls do not change an already written tag.
            section.putLongArray("cells", entry.getValue().cells.clone());
            list.add(section);
        }
        root.put("sections", list);
        return root;
    }

    /**
     * For a blocked payload that is not a compound, this returns a copy where save would throw.
     */
    public Tag saveTag() {
        return isBlocked() ? opaquePayload.copy() : save();
    }

    /**
     * Every rejection returns a blocked instance instead of throwing, and it records the first
     * failed check as the reason.
     */
    public static CapsuleChunkGravityData load(Tag tag, int minSection, int maxSection) {
        CapsuleChunkGravityData loaded = new CapsuleChunkGravityData(minSection, maxSection);
        if (!(tag instanceof CompoundTag root)) return blocked(tag, minSection, maxSection, "invalid_root_type");
        if (!root.getAllKeys().equals(ROOT_KEYS)) return blocked(tag, minSection, maxSection, "invalid_root_shape");
        if (!root.contains("format", Tag.TAG_INT) || root.getInt("format") != FORMAT) {
            return blocked(tag, minSection, maxSection, "unsupported_format");
        }
        // An empty list may report element type END; a nonempty list must hold compounds.
        if (!(root.get("sections") instanceof ListTag list)
            || list.getElementType() != Tag.TAG_COMPOUND
                && !(list.isEmpty() && list.getElementType() == Tag.TAG_END)) {
            return blocked(tag, minSection, maxSection, "invalid_section_list");
        }
        // The long cast keeps max minus min from overflowing. For example, -4..20 allows at most
        // 24 sections.
        if (list.size() > (long) maxSection - minSection) {
            return blocked(root, minSection, maxSection, "too_many_sections");
        }

        for (int index = 0; index < list.size(); index++) {
            CompoundTag sectionTag = list.getCompound(index);
            if (!sectionTag.getAllKeys().equals(SECTION_KEYS)
                || !sectionTag.contains("y", Tag.TAG_INT)
                || !sectionTag.contains("cells", Tag.TAG_LONG_ARRAY)) {
                return blocked(root, minSection, maxSection, "invalid_section_shape");
            }
            int sectionY = sectionTag.getInt("y");
            if (sectionY < minSection || sectionY >= maxSection) {
                return blocked(root, minSection, maxSection, "section_out_of_bounds");
            }
            if (loaded.sections.containsKey(sectionY)) {
                return blocked(root, minSection, maxSection, "duplicate_section");
            }

            long[] words = sectionTag.getLongArray("cells");
            if (words.length != LONGS_PER_SECTION) {
                return blocked(root, minSection, maxSection, "invalid_cell_array_length");
            }
            int occupied = 0;
            for (long word : words) {
                // Example: cell 0 holds 10 and cell 1 holds 01, so word is 0b0110. Shifting gives
                // 0b0011, the OR gives 0b0111, and the mask leaves 0b0101, which counts as 2.
                occupied += Long.bitCount((word | (word >>> 1)) & LOW_BITS);
            }
            // set never leaves an all-zero section, so one in stored data is not the canonical
            // form.
            if (occupied == 0) {
                return blocked(root, minSection, maxSection, "noncanonical_empty_section");
            }
            // The array is copied so the section does not share it with the tag.
            loaded.sections.put(sectionY, new Section(words.clone(), occupied));
            loaded.cellCount += occupied;
        }
        return loaded;
    }

    private static CapsuleChunkGravityData blocked(Tag tag, int minSection, int maxSection,
                                                   String reason) {
        CapsuleChunkGravityData blocked = new CapsuleChunkGravityData(minSection, maxSection);
        blocked.blockedReason = reason;
        // A null tag is kept as an empty compound, so saving still has a payload to return.
        blocked.opaquePayload = tag == null ? new CompoundTag() : tag.copy();
        return blocked;
    }

    private void checkAddress(int sectionY, int cellIndex) {
        if (sectionY < minSectionInclusive || sectionY >= maxSectionExclusive) {
            throw new IllegalArgumentException("Section outside owning chunk height: " + sectionY);
        }
        if (cellIndex < 0 || cellIndex >= CELLS_PER_SECTION) {
            throw new IllegalArgumentException("Local gravity cell index must be 0..4095");
        }
    }

    /**
     * This uses the same word and shift as set and masks out the two bits.
     */
    private static int codeAt(long[] words, int cellIndex) {
        return (int) ((words[cellIndex >>> 5] >>> ((cellIndex & 31) << 1)) & 3L);
    }

    /**
     * occupied is the count of nonzero cells in cells; a stored section always holds 1 to 4096 of
     * them.
     */
    private static final class Section {
        private final long[] cells;
        private int occupied;

        private Section(long[] cells, int occupied) {
            this.cells = cells;
            this.occupied = occupied;
        }
    }
}
