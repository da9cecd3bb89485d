package com.lanvera.useless.stretcher.content.mold;

import appeng.api.stacks.AEItemKey;

import com.lanvera.useless.stretcher.content.ae.InstalledPatternHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The pattern libraries of one level, each under its own UUID. A stretcher item carries only the
 * UUID of its library (MyriadMoldData). Block entities that read a library are told (setChanged,
 * and a pattern host rebuilds its patterns) when it changes, and snapshot returns the same list until then.
 */
public final class MyriadPatternStore extends SavedData {
    private final Map<UUID, Library> libraries = new HashMap<>();

    private static final class Library {
        final List<ItemStack> patterns;
        /** Entries whose saved item no longer exists; such a library is not resolved. */
        final int missing;
        List<AEItemKey> snapshot;
        final Set<BlockEntity> watchers = Collections.newSetFromMap(new WeakHashMap<>());

        Library(List<ItemStack> patterns, int missing) {
            this.patterns = patterns;
            this.missing = missing;
        }
    }

    public MyriadPatternStore() {
    }

    public static MyriadPatternStore get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(MyriadPatternStore::new, MyriadPatternStore::load), "useless_stretcher_myriad_patterns");
    }

    public boolean contains(UUID ref) {
        return ref != null && libraries.containsKey(ref);
    }

    /** Present, and every saved pattern still loads as an item. */
    public boolean isResolved(UUID ref) {
        Library library = ref == null ? null : libraries.get(ref);
        return library != null && library.missing == 0;
    }

    /** The library's patterns as AE keys, or an empty list when there is no such library. */
    public List<AEItemKey> snapshot(UUID ref) {
        Library library = ref == null ? null : libraries.get(ref);
        if (library == null) return List.of();
        if (library.snapshot == null) {
            List<AEItemKey> keys = new ArrayList<>();
            for (ItemStack pattern : library.patterns) {
                AEItemKey key = AEItemKey.of(pattern);
                // Machines see each processing pattern with its main product only.
                if (key != null) keys.add(PatternOutputs.withoutByproducts(key));
            }
            library.snapshot = List.copyOf(keys);
        }
        return library.snapshot;
    }

    public void watch(UUID ref, BlockEntity reader) {
        Library library = libraries.get(ref);
        if (library != null) library.watchers.add(reader);
    }

    /** Copies of the library's patterns; empty when there is no such library. */
    public List<ItemStack> patterns(UUID ref) {
        Library library = ref == null ? null : libraries.get(ref);
        List<ItemStack> out = new ArrayList<>();
        if (library != null) for (ItemStack pattern : library.patterns) out.add(pattern.copy());
        return out;
    }

    /** Stores a new library and returns its UUID. */
    public UUID create(List<ItemStack> patterns) {
        UUID ref = UUID.randomUUID();
        put(ref, patterns);
        return ref;
    }

    /** Replaces (or creates) the library under ref; its watchers are told. */
    public void put(UUID ref, List<ItemStack> patterns) {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack pattern : patterns) if (!pattern.isEmpty()) copy.add(pattern.copy());
        Library old = libraries.put(ref, new Library(copy, 0));
        if (old != null) {
            libraries.get(ref).watchers.addAll(old.watchers);
            for (BlockEntity watcher : old.watchers) {
                if (watcher.isRemoved()) continue;
                watcher.setChanged();
                if (watcher instanceof InstalledPatternHost host) host.uselessStretcher$refreshInstalledPatterns();
            }
        }
        setDirty();
    }

    /** A copy of the library under a new UUID, so later edits of either leave the other as it is. */
    public UUID fork(UUID ref) {
        Library library = libraries.get(ref);
        UUID copy = UUID.randomUUID();
        List<ItemStack> patterns = new ArrayList<>();
        if (library != null) for (ItemStack pattern : library.patterns) patterns.add(pattern.copy());
        libraries.put(copy, new Library(patterns, library == null ? 0 : library.missing));
        setDirty();
        return copy;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        libraries.forEach((ref, library) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("ref", ref);
            ListTag patterns = new ListTag();
            for (ItemStack pattern : library.patterns) patterns.add(pattern.save(registries));
            entry.put("patterns", patterns);
            entry.putInt("missing", library.missing);
            list.add(entry);
        });
        tag.put("libraries", list);
        return tag;
    }

    private static MyriadPatternStore load(CompoundTag tag, HolderLookup.Provider registries) {
        MyriadPatternStore store = new MyriadPatternStore();
        ListTag list = tag.getList("libraries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (!entry.hasUUID("ref")) continue;
            ListTag saved = entry.getList("patterns", Tag.TAG_COMPOUND);
            List<ItemStack> patterns = new ArrayList<>();
            int missing = entry.getInt("missing");
            for (int j = 0; j < saved.size(); j++) {
                ItemStack pattern = ItemStack.parseOptional(registries, saved.getCompound(j));
                if (pattern.isEmpty()) missing++;
                else patterns.add(pattern);
            }
            store.libraries.put(entry.getUUID("ref"), new Library(patterns, missing));
        }
        return store;
    }
}
