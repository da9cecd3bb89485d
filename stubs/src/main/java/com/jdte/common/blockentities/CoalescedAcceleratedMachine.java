// Stand-in for the JDTE mod's com.jdte.common.blockentities.CoalescedAcceleratedMachine: a machine that takes accelerated ticks in batches (the add-on finds it by name).
package com.jdte.common.blockentities;

public interface CoalescedAcceleratedMachine {
    void accumulateAcceleratedTicks(int ticks);

    void flushAcceleratedTicks();
}
