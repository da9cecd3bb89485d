/*
 * Static helpers for stretcher item stacks. They record which dimension's MyriadPatternStore holds
 * the referenced pattern library, resolve that level, fork a library into an assembly snapshot,
 * and expand stretchers into AE item keys. Custom data carries the DIMENSION, ASSEMBLY_SNAPSHOT
 * and ASSEMBLY_DIMENSION entries. Snapshots follow a sequence: canSnapshotForAssembly checks,
 * snapshotForAssembly forks and writes the markers, isAssemblySnapshot recognizes the result, and
 * clearAssemblySnapshot removes the markers.
 */
package com.lanvera.useless.stretcher.content.ae;

import appeng.api.stacks.AEItemKey;

import com.lanvera.useless.stretcher.content.mold.MyriadMoldData;
import com.lanvera.useless.stretcher.content.mold.MyriadPatternStore;
import com.lanvera.useless.stretcher.init.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class InstalledStretcherPatterns {
    private static final String DIMENSION = "pattern_dimension";
    private static final String ASSEMBLY_SNAPSHOT = "assembly_snapshot_ref";
    private static final String ASSEMBLY_DIMENSION = "assembly_snapshot_dimension";

    private InstalledStretcherPatterns() {
    }

    public static boolean isStretcher(final ItemStack stack) {
        return stack.is((Item) ModItems.USELESS_STRETCHER.get());
    }

    /**
     * Overwrites any dimension recorded earlier with this level's dimension id.
     */
    public static void bindDimension(final ItemStack stack, final ServerLevel level) {
        CustomData.update(
                DataComponents.CUSTOM_DATA,
                stack,
                tag -> tag.putString(DIMENSION, level.dimension().location().toString()));
    }

    public static MyriadPatternStore store(final ServerLevel current, final ItemStack stack) {
        final ServerLevel source = sourceLevel(current, stack);
        // If the recorded dimension cannot be resolved, a newly constructed store is returned
        // rather than one belonging to a level.
        return source == null ? new MyriadPatternStore() : MyriadPatternStore.get(source);
    }

    // Uses the bound dimension if present, otherwise searches all levels for the referenced pattern library.
    private static ServerLevel sourceLevel(final ServerLevel current, final ItemStack stack) {
        final UUID ref = MyriadMoldData.readPatternRef(stack);
        final CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final String storedDimension = data.copyTag().getString(DIMENSION);
        // getString yields an empty string for a missing key, so a blank value means no dimension
        // was bound.
        final ResourceLocation dimension = storedDimension.isBlank()
                ? null
                : ResourceLocation.tryParse(storedDimension);
        // A bound dimension is final: an unparsable id or an unloaded level returns null, with no
        // fallback search.
        if (!storedDimension.isBlank()) {
            return dimension == null
                    ? null
                    : current.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
        }

        final MyriadPatternStore local = MyriadPatternStore.get(current);
        // The search runs only for a ref missing from the current level's store, and the first
        // other level containing it wins. A null ref, or a ref found nowhere, resolves to the
        // current level.
        if (ref != null && !local.contains(ref)) {
            for (final ServerLevel level : current.getServer().getAllLevels()) {
                if (level == current) continue;
                final MyriadPatternStore candidate = MyriadPatternStore.get(level);
                if (candidate.contains(ref)) return level;
            }
            return current;
        }
        return current;
    }

    public static boolean isAssemblySnapshot(final ItemStack stack) {
        final UUID ref = MyriadMoldData.readPatternRef(stack);
        if (ref == null) return false;
        final CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Returns true only when ASSEMBLY_SNAPSHOT equals the stack's current ref and
        // ASSEMBLY_DIMENSION equals a non-blank DIMENSION, so rewriting the ref afterwards makes
        // the stack stop counting as a snapshot.
        return ref.toString().equals(tag.getString(ASSEMBLY_SNAPSHOT))
                && !tag.getString(DIMENSION).isBlank()
                && tag.getString(DIMENSION).equals(tag.getString(ASSEMBLY_DIMENSION));
    }

    public static boolean canSnapshotForAssembly(final ServerLevel current, final ItemStack original) {
        final UUID ref = MyriadMoldData.readPatternRef(original);
        if (ref == null) return false;
        final ServerLevel source = sourceLevel(current, original);
        return source != null && MyriadPatternStore.get(source).isResolved(ref);
    }

    public static ItemStack snapshotForAssembly(final ServerLevel current, final ItemStack original) {
        final UUID ref = MyriadMoldData.readPatternRef(original);
        if (ref == null) return ItemStack.EMPTY;
        final ServerLevel source = sourceLevel(current, original);
        if (source == null || !MyriadPatternStore.get(source).isResolved(ref)) return ItemStack.EMPTY;
        // The fork's new id goes onto a copy, together with the source dimension and matching
        // markers, so isAssemblySnapshot is true for the result while the original stack stays
        // unchanged.
        final UUID snapshot = MyriadPatternStore.get(source).fork(ref);
        final ItemStack installed = original.copy();
        MyriadMoldData.writePatternRef(installed, snapshot);
        bindDimension(installed, source);
        CustomData.update(DataComponents.CUSTOM_DATA, installed, tag -> {
            tag.putString(ASSEMBLY_SNAPSHOT, snapshot.toString());
            tag.putString(ASSEMBLY_DIMENSION, source.dimension().location().toString());
        });
        return installed;
    }

    /**
     * Leaves the pattern ref and DIMENSION in place, so the stack still resolves to the same
     * library.
     */
    public static void clearAssemblySnapshot(final ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(ASSEMBLY_SNAPSHOT);
            tag.remove(ASSEMBLY_DIMENSION);
        });
    }

    public static List<AEItemKey> keys(final ServerLevel level, final ItemStack stack, final BlockEntity reader) {
        final UUID ref = MyriadMoldData.readPatternRef(stack);
        if (ref == null) return List.of();
        final MyriadPatternStore store = store(level, stack);
        // A non-null reader is registered as a watcher of this ref before the snapshot is read.
        if (reader != null) store.watch(ref, reader);
        return store.snapshot(ref);
    }

    /**
     * Off the server the physical stacks are returned unchanged. Otherwise non-stretchers pass
     * through, and each library ref expands once into its keys; a stretcher with no ref or a
     * repeated ref adds nothing. For example, [A, S(r), S(r)] yields A followed by r's keys once.
     */
    public static Iterable<ItemStack> expand(final Iterable<ItemStack> physical, final BlockEntity reader) {
        if (!(reader.getLevel() instanceof final ServerLevel level)) return physical;
        final ArrayList<Iterable<ItemStack>> sources = new ArrayList<>();
        final HashSet<UUID> libraries = new HashSet<>();
        for (final ItemStack stack : physical) {
            if (!isStretcher(stack)) {
                sources.add(List.of(stack));
                continue;
            }
            final UUID ref = MyriadMoldData.readPatternRef(stack);
            if (ref != null && libraries.add(ref)) {
                final List<AEItemKey> keys = keys(level, stack, reader);
                // Keys are fetched now, but count-1 stacks are built anew on each iteration.
                sources.add(() -> keys.stream().map(key -> key.toStack(1)).iterator());
            }
        }
        // The returned Iterable can be iterated more than once, since each call streams the
        // sources again.
        return () -> sources.stream()
                .flatMap(source -> StreamSupport.stream(source.spliterator(), false))
                .iterator();
    }
}
