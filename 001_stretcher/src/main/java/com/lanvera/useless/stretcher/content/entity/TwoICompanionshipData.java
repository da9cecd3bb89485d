/*
 * Keeps per-doll companionship progress, keyed by doll UUID, in overworld saved data. Callers get
 * the shared instance with get and call sample with the doll's memory and the current game time.
 * The first lookup for a doll imports its progress from that memory. Later samples add 100 ticks
 * on each check, award one point per 6000 ticks and allow at most two points per game day of 24000
 * ticks. merge copies progress back into a memory record, and any change marks the data dirty so
 * save and load carry it across restarts.
 */
package com.lanvera.useless.stretcher.content.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class TwoICompanionshipData extends SavedData {
	public static final int CHECK_INTERVAL = 100;
	public static final int REWARD_INTERVAL = 6000;
	private static final int DAILY_CAP = 2;
	private static final SavedData.Factory<TwoICompanionshipData> FACTORY =
			new SavedData.Factory<>(TwoICompanionshipData::new, TwoICompanionshipData::load);

	/**
	 * day is the game-day index, earned is the points already given that day, ticks is the count
	 * carried toward the next point, and lastSample is the time of the last counted check.
	 */
	public record Progress(long day, int earned, int ticks, long lastSample) {
		private Progress forDay(long time) {
			long today = Math.max(0L, time / 24000L);
			// A new day clears earned and ticks but keeps lastSample, so a check at the same time
			// is still not counted twice.
			return day == today ? this : new Progress(today, 0, 0, lastSample);
		}

		/**
		 * Keeps whichever of the two days is later. If the memory is older, its daily tallies are
		 * cleared to that day. For example, memory day 4 with progress day 5 gives day 5 with
		 * fresh tallies and the progress's earned and ticks. Progress day 3 with memory day 5
		 * writes 0 for both.
		 */
		public TwoIDollMemory merge(TwoIDollMemory memory) {
			TwoIDollMemory.Interaction old = memory.interaction();
			long mergedDay = Math.max(old.day(), this.day);
			if (old.day() < mergedDay) {
				old = old.forDay(Math.max(0L, mergedDay) * 24000L);
			}
			return new TwoIDollMemory(
					memory.cooldowns(),
					new TwoIDollMemory.Interaction(
							mergedDay,
							old.pats(), old.talks(), old.stories(),
							day == mergedDay ? earned : 0,
							day == mergedDay ? ticks : 0,
							old.lastChat(), old.lastGift(), old.repeatedGift(), old.gifts()),
					lastSample);
		}
	}

	public record Sample(Progress progress, boolean awarded) {
	}

	private final Map<UUID, Progress> dolls = new HashMap<>();

	public static TwoICompanionshipData get(MinecraftServer server) {
		return server.overworld().getDataStorage()
				.computeIfAbsent(FACTORY, "useless_stretcher_two_i_companionship");
	}

	public Progress progress(UUID doll, TwoIDollMemory legacy) {
		Progress existing = dolls.get(doll);
		if (existing != null) return existing;
		TwoIDollMemory.Interaction old = legacy.interaction();
		// The memory codec allows companionTicks up to 12000, so the value is clamped to 0..5999
		// to stay below one reward interval.
		Progress imported = new Progress(old.day(), old.companionship(),
				Math.clamp(old.companionTicks(), 0, TwoICompanionshipData.REWARD_INTERVAL - 1),
				legacy.lastCompanionSample());
		dolls.put(doll, imported);
		setDirty();
		return imported;
	}

	/**
	 * Example: at time 120000 (day 5), with ticks 5900 and earned 0, 120000 is a multiple of 100,
	 * so ticks becomes 6000. That awards a point, so earned is 1, ticks is 0 and lastSample is
	 * 120000.
	 */
	public Sample sample(UUID doll, TwoIDollMemory legacy, long time) {
		Progress stored = progress(doll, legacy);
		Progress before = stored.forDay(time);
		boolean awarded = false;
		Progress next = before;
		// Only times that are multiples of 100 count. The lastSample check stops a repeat call in
		// the same tick from counting twice, and the cap ends progress for the day.
		if (time % TwoICompanionshipData.CHECK_INTERVAL == 0
				&& before.lastSample() < time && before.earned() < DAILY_CAP) {
			int ticks = before.ticks() + TwoICompanionshipData.CHECK_INTERVAL;
			awarded = ticks >= TwoICompanionshipData.REWARD_INTERVAL;
			next = new Progress(before.day(), before.earned() + (awarded ? 1 : 0),
					awarded ? ticks - TwoICompanionshipData.REWARD_INTERVAL : ticks, time);
		}
		// The record compares by value, so an unchanged state neither rewrites the map nor marks
		// the data dirty.
		if (!next.equals(stored)) {
			dolls.put(doll, next);
			setDirty();
		}
		return new Sample(next, awarded);
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (var entry : dolls.entrySet()) {
			CompoundTag doll = new CompoundTag();
			doll.putUUID("doll", entry.getKey());
			Progress p = entry.getValue();
			doll.putLong("day", p.day());
			doll.putInt("earned", p.earned());
			doll.putInt("ticks", p.ticks());
			doll.putLong("last_sample", p.lastSample());
			list.add(doll);
		}
		tag.put("dolls", list);
		return tag;
	}

	/**
	 * Stored values are forced back into range: day and last_sample are floored at -1, earned is
	 * clamped to 0..2 and ticks to 0..5999. Entries without a UUID are dropped.
	 */
	public static TwoICompanionshipData load(CompoundTag tag, HolderLookup.Provider registries) {
		TwoICompanionshipData data = new TwoICompanionshipData();
		ListTag list = tag.getList("dolls", 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag doll = list.getCompound(i);
			if (doll.hasUUID("doll")) {
				data.dolls.put(doll.getUUID("doll"), new Progress(
						Math.max(-1L, doll.getLong("day")),
						Math.clamp(doll.getInt("earned"), 0, DAILY_CAP),
						Math.clamp(doll.getInt("ticks"), 0, TwoICompanionshipData.REWARD_INTERVAL - 1),
						doll.contains("last_sample") ? Math.max(-1L, doll.getLong("last_sample")) : -1L));
			}
		}
		return data;
	}
}
