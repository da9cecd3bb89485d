/*
 * Declares a single no-argument hook for implementers to supply.
 */
package com.lanvera.useless.stretcher.content.acceleration;

public interface ExtraTickClock {
    void uselessStretcher$advanceClock();
}
