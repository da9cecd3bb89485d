/*
 * Stores, in overworld saved data, the set of doll UUIDs that have already been recorded, so each
 * id is reported once. markIfNew returns true and marks the data dirty only the first time a
 * non-null id arrives. save writes the set as a list of id compounds, and load rebuilds it,
 * skipping entries that lack a UUID.
 */
package com.lanvera.useless.stretcher.content.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class TwoIDollAcquisitionData extends SavedData {
	private final Set<UUID> announced = new HashSet<>();

	public static TwoIDollAcquisitionData get(MinecraftServer server) {
		// Storage looks the data up by its name, so the fresh factory is only used when no
		// instance exists yet.
		return server.overworld().getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(TwoIDollAcquisitionData::new, TwoIDollAcquisitionData::load),
				"useless_stretcher_two_i_acquisitions");
	}

	public boolean markIfNew(UUID dollId) {
		// A duplicate id makes add return false, so nothing is marked dirty.
		if (dollId == null || !announced.add(dollId)) return false;
		setDirty();
		return true;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag ids = new ListTag();
		for (UUID id : announced) {
			CompoundTag entry = new CompoundTag();
			entry.putUUID("id", id);
			ids.add(entry);
		}
		tag.put("announced", ids);
		return tag;
	}

	private static TwoIDollAcquisitionData load(CompoundTag tag, HolderLookup.Provider registries) {
		TwoIDollAcquisitionData data = new TwoIDollAcquisitionData();
		ListTag ids = tag.getList("announced", 10);
		for (int i = 0; i < ids.size(); i++) {
			CompoundTag entry = ids.getCompound(i);
			if (entry.hasUUID("id")) data.announced.add(entry.getUUID("id"));
		}
		return data;
	}
}
