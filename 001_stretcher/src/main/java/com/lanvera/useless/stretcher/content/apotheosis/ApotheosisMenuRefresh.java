/*
 * Declares a single no-argument hook for implementers to supply.
 */
package com.lanvera.useless.stretcher.content.apotheosis;

public interface ApotheosisMenuRefresh {
    void uselessStretcher$refreshStats();
}
