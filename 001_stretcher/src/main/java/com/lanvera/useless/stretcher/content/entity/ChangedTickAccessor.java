/*
 * Lets callers read one long tick value from any object that implements this interface.
 */
package com.lanvera.useless.stretcher.content.entity;

public interface ChangedTickAccessor {
	long uselessStretcher$getLastChangedTick();
}
