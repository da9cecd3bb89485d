/*
 * Declares a single no-argument hook for implementers to supply.
 */
package com.lanvera.useless.stretcher.content.ae;

public interface InstalledPatternHost {
    void uselessStretcher$refreshInstalledPatterns();
}
