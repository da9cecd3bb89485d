/*
 * Scans an entity compound tag for the id useless_stretcher:two_i_doll, recursing through each
 * nested Passengers list, and stops at the first match; a null tag gives false.
 */
package com.lanvera.useless.stretcher.content.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class TwoICaptureProtection {
	private TwoICaptureProtection() {
	}

	public static boolean containsDoll(CompoundTag tag) {
		if (tag == null) return false;
		if ("useless_stretcher:two_i_doll".equals(tag.getString("id"))) return true;
		// Type 10 asks for compound entries, so each element can be cast to CompoundTag.
		for (Tag passenger : tag.getList("Passengers", 10)) {
			if (containsDoll((CompoundTag) passenger)) return true;
		}
		return false;
	}
}
