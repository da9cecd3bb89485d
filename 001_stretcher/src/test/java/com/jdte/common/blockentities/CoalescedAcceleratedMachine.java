package com.jdte.common.blockentities;

/** Test double of another mod's batching contract, found by name by CoalescedMachineAccelerationCompat. */
public interface CoalescedAcceleratedMachine {
    void accumulateAcceleratedTicks(int ticks);

    void flushAcceleratedTicks();
}
