/*
 * Runs in two phases. Planning walks the inputs, simulates each candidate against storage, and
 * merges the chosen amounts per key into an ordered plan. The second phase extracts the plan for
 * real, in plan order. Only after every step succeeds is the callback told each key and amount,
 * and the same plan is returned in the result.
 */
package com.lanvera.useless.content.machines.advanced_alloy_furnace.ae;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.function.ObjLongConsumer;

import net.minecraft.world.level.Level;

/**
 * Takes one pattern's inputs, times a multiplier, out of ME storage all or nothing. For each
 * input the first possible stack with enough in storage is chosen; a short extraction puts back
 * everything taken so far.
 */
public final class PassivePatternInputTransaction {
    private PassivePatternInputTransaction() {
    }

    /**
     * extracted holds the planned amount per key on success and is empty on failure.
     */
    public record Result(boolean successful, Map<AEKey, Long> extracted) {
        static Result failed() {
            return new Result(false, Map.of());
        }
    }

    public static Result extract(
            OmniversalPatternDetails pattern,
            int multiplier,
            Level level,
            MEStorage storage,
            Supplier<KeyCounter> cachedInventory,
            IActionSource source,
            ObjLongConsumer<AEKey> onExtracted
    ) {
        // A zero or negative multiplier fails before storage is touched.
        if (pattern == null || multiplier <= 0) {
            return Result.failed();
        }
        KeyCounter cached = cachedInventory == null ? null : cachedInventory.get();
        Map<AEKey, Long> plan = new LinkedHashMap<>();
        for (IPatternDetails.IInput input : pattern.getInputs()) {
            GenericStack chosen = null;
            long needed = 0L;
            for (GenericStack candidate : input.getPossibleInputs()) {
                if (!input.isValid(candidate.what(), level)) continue;
                // Per-unit amount times the input multiplier times the call's multiplier, e.g. 1 x
                // 4 x 3 = 12. multiplyExact throws ArithmeticException on long overflow, and it is
                // not caught here.
                long amount = Math.multiplyExact(Math.multiplyExact(candidate.amount(), input.getMultiplier()), multiplier);
                // Amounts already planned for the same key by earlier inputs count too. For
                // example, two inputs needing 6 iron each must find 12 in storage before the
                // second one can choose iron.
                long planned = plan.getOrDefault(candidate.what(), 0L);
                // The cached count is only a quick filter; the simulation decides.
                if (cached != null && cached.get(candidate.what()) < planned + amount) continue;
                if (storage.extract(candidate.what(), planned + amount, Actionable.SIMULATE, source) >= planned + amount) {
                    chosen = candidate;
                    needed = amount;
                    break;
                }
            }
            // One input with no candidate fails the whole pattern, and nothing has been extracted
            // at this point.
            if (chosen == null) {
                return Result.failed();
            }
            plan.merge(chosen.what(), needed, Long::sum);
        }
        List<Map.Entry<AEKey, Long>> taken = new ArrayList<>();
        for (Map.Entry<AEKey, Long> step : plan.entrySet()) {
            long got = storage.extract(step.getKey(), step.getValue(), Actionable.MODULATE, source);
            // A partial amount is recorded before the shortfall check, so the short step's own
            // partial extraction is also put back.
            if (got > 0L) taken.add(Map.entry(step.getKey(), got));
            if (got < step.getValue()) {
                for (Map.Entry<AEKey, Long> back : taken) {
                    storage.insert(back.getKey(), back.getValue(), Actionable.MODULATE, source);
                }
                return Result.failed();
            }
        }
        // Reached only when every step has been fully extracted.
        for (Map.Entry<AEKey, Long> step : plan.entrySet()) {
            onExtracted.accept(step.getKey(), step.getValue());
        }
        return new Result(true, Map.copyOf(plan));
    }
}
