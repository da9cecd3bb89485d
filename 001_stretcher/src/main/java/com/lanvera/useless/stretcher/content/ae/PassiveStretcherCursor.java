/*
 * Chooses the pattern that a passive crafting hatch slot should run next. It walks the installed
 * pattern keys round-robin from a saved position and decodes each key at most once into a small
 * cache. The cache is dropped whenever the key list instance or the recipe catalog generation
 * changes. A pattern is preferred when its recipe is available and a simulated input extraction
 * from the grid storage succeeds. The extraction runs against a preview that never changes real
 * storage. Callers can read and restore the rotation position through the position accessors.
 */
package com.lanvera.useless.stretcher.content.ae;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import com.lanvera.useless.content.blockentities.multiblock.MultiblockAlloyFurnaceCoreBlockEntity;
import com.lanvera.useless.content.blockentities.multiblock.PassiveCraftingHatchBlockEntity;
import com.lanvera.useless.content.machines.advanced_alloy_furnace.ae.AdvancedAlloyFurnacePatternResolver;
import com.lanvera.useless.content.machines.advanced_alloy_furnace.ae.OmniversalPatternDetails;
import com.lanvera.useless.content.machines.advanced_alloy_furnace.ae.PassivePatternInputTransaction;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public final class PassiveStretcherCursor {
    /**
     * Identity of the last key list seen, compared with != so that any new list instance resets
     * the cache even if its contents are equal.
     */
    private List<AEItemKey> source = List.of();
    private int next;
    /**
     * Recipe catalog generation the cache was built under; a mismatch with the current generation
     * clears the cache.
     */
    private long catalog = Long.MIN_VALUE;
    /**
     * Access-ordered map (third constructor argument true), so eviction removes the least recently
     * used key once more than 64 are held. Keys that did not decode to an OmniversalPatternDetails
     * are cached as null.
     */
    private final Map<AEItemKey, OmniversalPatternDetails> decoded =
            new LinkedHashMap<>(64, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(
                        Map.Entry<AEItemKey, OmniversalPatternDetails> eldest
                ) {
                    return size() > 64;
                }
            };

    public int position() {
        return next;
    }

    public void position(int value) {
        // Negative positions are clamped to 0.
        next = Math.max(0, value);
    }

    /**
     * Rotate across installed patterns and return the first one whose inputs are
     * available, falling back to the first decodable pattern.
     */
    public OmniversalPatternDetails select(
            PassiveCraftingHatchBlockEntity hatch,
            int slot,
            ItemStack stack
    ) {
        // Returns null on the client or when the hatch has no controller.
        if (!(hatch.getLevel() instanceof ServerLevel level) ||
                hatch.getController() == null) {
            return null;
        }

        List<AEItemKey> keys =
                InstalledStretcherPatterns.keys(level, stack, null);
        if (keys != source ||
                catalog != AlloyFurnaceRecipeCatalog.generation()) {
            source = keys;
            catalog = AlloyFurnaceRecipeCatalog.generation();
            decoded.clear();
        }
        if (keys.isEmpty()) return null;

        MultiblockAlloyFurnaceCoreBlockEntity controller =
                hatch.getController();
        IGrid grid = hatch.getAeGrid();
        OmniversalPatternDetails fallback = null;
        // Checks at most 32 keys per call, starting at next. For example, with 5 keys and next = 3
        // the indices are 3, 4, 0, 1, 2. Because next advances for every key checked, the next
        // call resumes after the last one.
        for (int checked = 0; checked < Math.min(32, keys.size()); checked++) {
            int index = Math.floorMod(next++, keys.size());
            // next++ wraps to a negative value after Integer.MAX_VALUE; this restarts the rotation
            // at 0.
            if (next < 0) next = 0;
            AEItemKey key = keys.get(index);
            OmniversalPatternDetails pattern;
            // containsKey is needed because cached failures are stored as null, and get alone
            // could not tell them from a cache miss.
            if (decoded.containsKey(key)) pattern = decoded.get(key);
            else {
                IPatternDetails details = AdvancedAlloyFurnacePatternResolver.decode(
                        key.toStack(1),
                        level
                );
                pattern = details instanceof OmniversalPatternDetails omni
                        ? omni
                        : null;
                decoded.put(key, pattern);
            }
            if (pattern == null) continue;
            // The fallback is the first decodable pattern in this call's rotation, taken even if
            // its recipe is unavailable or its inputs are missing.
            if (fallback == null) fallback = pattern;
            if (!controller.isTaskRecipeAvailable(pattern.recipe())) continue;
            // Without a grid, inputs cannot be checked, so the first available-recipe pattern is
            // accepted.
            if (grid == null) return pattern;

            IStorageService storage = grid.getStorageService();
            // Each pattern gets a fresh PreviewStorage, so reservations from one simulation never
            // affect another. The progress callback is a no-op.
            PassivePatternInputTransaction.Result simulated =
                    PassivePatternInputTransaction.extract(
                            pattern,
                            hatch.getSlotMultiplier(slot),
                            level,
                            new PreviewStorage(storage.getInventory()),
                            storage::getCachedInventory,
                            IActionSource.empty(),
                            (ignored, amount) -> {
                            }
                    );
            if (simulated.successful()) return pattern;
        }
        // Null when no key in the checked window decoded.
        return fallback;
    }

    /**
     * MEStorage view over real storage that only ever issues SIMULATE calls to it. MODULATE
     * extractions are tracked in reserved, so repeated pulls of the same key within one
     * transaction see less stock.
     */
    private static final class PreviewStorage implements MEStorage {
        private final MEStorage actual;
        private final Map<AEKey, Long> reserved = new HashMap<>();

        private PreviewStorage(MEStorage actual) {
            this.actual = actual;
        }

        @Override
        public long insert(AEKey key, long amount, Actionable mode, IActionSource source) {
            // Refuses every insertion.
            return 0L;
        }

        @Override
        public long extract(AEKey key, long amount, Actionable mode, IActionSource source) {
            long used = reserved.getOrDefault(key, 0L);
            // Asks for amount plus what is already reserved, saturating at Long.MAX_VALUE instead
            // of overflowing.
            long request = amount > Long.MAX_VALUE - used
                    ? Long.MAX_VALUE
                    : amount + used;
            // Removes the reserved share, then clamps to 0 and amount. Example: if storage reports
            // 10 with 6 reserved and 8 requested, the request is 14, 10 − 6 = 4, and min(8, 4) =
            // 4.
            long found = Math.min(amount, Math.max(0L, actual.extract(
                    key,
                    request,
                    Actionable.SIMULATE,
                    source
            ) - used));
            if (mode == Actionable.MODULATE && found > 0L) {
                reserved.merge(key, found, Long::sum);
            }
            return found;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            // Reports real stock without subtracting reservations.
            actual.getAvailableStacks(out);
        }

        @Override
        public Component getDescription() {
            return actual.getDescription();
        }
    }
}
