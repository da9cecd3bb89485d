/*
 * Keeps per-player state for the starfield visits in the overworld's saved-data storage: a grid
 * slot for each player, a saved return position, a reward-drop count, a celebration end tick and a
 * flag for players still awaiting entry. get returns the one shared instance, built empty or by
 * load. Each per-player accessor is synchronized, and those that change state call setDirty so the
 * storage writes it on its next save. The visit flow runs in order: beginVisit sets the awaiting
 * flag, beginCelebration consumes it and stores an end tick, and endCelebration or
 * clearReturnPoint removes both. save and load write each collection as its own list of compound
 * tags.
 */
package com.lanvera.useless.stretcher.content.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class TwoIStarfieldData extends SavedData {
    private static final String NAME = "useless_stretcher_two_i_starfield";
    private static final int GRID_WIDTH = 1024;
    public static final int AREA_SPACING = 16384;
    /**
     * A 1024 by 1024 grid gives 1,048,576 slots, numbered 0 to 1,048,575.
     */
    private static final int SLOT_COUNT = GRID_WIDTH * GRID_WIDTH;

    /**
     * Every slot value stored here must also be in occupied; slotFor and load always add to both,
     * and nothing in this class removes a slot.
     */
    private final Map<UUID, Integer> slots = new HashMap<>();
    /**
     * Holds the same values as slots, so a free-slot check is a set lookup rather than a scan of
     * the map.
     */
    private final Set<Integer> occupied = new HashSet<>();
    private final Map<UUID, ReturnPoint> returnPoints = new HashMap<>();
    private final Map<UUID, Integer> rewardDrops = new HashMap<>();
    private final Map<UUID, Long> celebrationEnds = new HashMap<>();
    private final Set<UUID> awaitingEntry = new HashSet<>();

    public static final int MAX_REWARD_DROPS = 8;
    public static final int CELEBRATION_TICKS = 30 * 20;

    public static TwoIStarfieldData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(TwoIStarfieldData::new, TwoIStarfieldData::load), NAME);
    }

    public synchronized int slotFor(UUID player) {
        Integer existing = slots.get(player);
        if (existing != null) return existing;
        // floorMod keeps negative hash codes in range, so a hash code of -5 starts at slot
        // 1,048,571; an existing assignment returns first, so a player's slot never changes.
        int candidate = Math.floorMod(player.hashCode(), SLOT_COUNT);
        int start = candidate;
        // Linear probing for the next free slot.
        while (occupied.contains(candidate)) {
            // The probe wraps from 1,048,575 back to 0, and it throws only after coming back to
            // the start slot, which means all 1,048,576 slots are taken.
            candidate = (candidate + 1) % SLOT_COUNT;
            if (candidate == start) throw new IllegalStateException("2i starfield area limit reached");
        }
        slots.put(player, candidate);
        occupied.add(candidate);
        setDirty();
        return candidate;
    }

    public synchronized void setReturnPoint(UUID player, Level dimension, Vec3 position, float yaw, float pitch) {
        returnPoints.put(player, new ReturnPoint(dimension.dimension().location(),
                position.x, position.y, position.z, yaw, pitch));
        setDirty();
    }

    public synchronized ReturnPoint returnPoint(UUID player) {
        return returnPoints.get(player);
    }

    public synchronized void beginVisit(UUID player, long gameTime, boolean firstInvitation) {
        // putIfAbsent sets the count only on a player's first visit: a first invitation records 0
        // drops, so 8 remain, and any other first visit records 8, so none remain. Later visits
        // keep the stored count.
        rewardDrops.putIfAbsent(player, firstInvitation ? 0 : MAX_REWARD_DROPS);
        // Clearing an old end tick and setting the awaiting flag means the next beginCelebration
        // starts a fresh 600-tick timer.
        celebrationEnds.remove(player);
        awaitingEntry.add(player);
        setDirty();
    }

    public synchronized boolean awaitsCourtyardEntry(UUID player) {
        return awaitingEntry.contains(player);
    }

    public synchronized boolean beginCelebration(UUID player, long gameTime) {
        // Only a player flagged by beginVisit can start a celebration, and removing the flag makes
        // a repeated call return false without moving the end tick.
        if (!awaitingEntry.remove(player)) return false;
        // For example, gameTime 1000 gives an end tick of 1600.
        celebrationEnds.put(player, gameTime + CELEBRATION_TICKS);
        setDirty();
        return true;
    }

    public synchronized int rewardsRemaining(UUID player) {
        // A player with no entry defaults to 8 drops and so gets 0; a stored count of 3 gives 5.
        return MAX_REWARD_DROPS - rewardDrops.getOrDefault(player, MAX_REWARD_DROPS);
    }

    public synchronized void recordRewardDrop(UUID player) {
        // Only players with a stored count are counted. The cap at 8 keeps rewardsRemaining from
        // going below 0.
        rewardDrops.computeIfPresent(player, (id, count) -> Math.min(MAX_REWARD_DROPS, count + 1));
        setDirty();
    }

    public synchronized long celebrationEnd(UUID player) {
        // 0 means there is no celebration; load drops any stored end tick of 0 or less, so 0 can't
        // be a real end.
        return celebrationEnds.getOrDefault(player, 0L);
    }

    public synchronized void endCelebration(UUID player) {
        // setDirty is called only when an entry was actually removed.
        if (celebrationEnds.remove(player) != null) setDirty();
        if (awaitingEntry.remove(player)) setDirty();
    }

    public synchronized void clearReturnPoint(UUID player) {
        if (returnPoints.remove(player) != null) setDirty();
        // Clearing the return point also ends any celebration and the awaiting flag.
        endCelebration(player);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag assignments = new ListTag();
        slots.forEach((player, slot) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", player);
            entry.putInt("slot", slot);
            assignments.add(entry);
        });
        tag.put("assignments", assignments);
        ListTag returns = new ListTag();
        returnPoints.forEach((player, point) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", player);
            // The dimension is written as its resource location string and parsed back with
            // tryParse in load.
            entry.putString("dimension", point.dimension().toString());
            entry.putDouble("x", point.x());
            entry.putDouble("y", point.y());
            entry.putDouble("z", point.z());
            entry.putFloat("yaw", point.yaw());
            entry.putFloat("pitch", point.pitch());
            returns.add(entry);
        });
        tag.put("return_points", returns);
        ListTag rewards = new ListTag();
        rewardDrops.forEach((player, count) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", player);
            entry.putInt("drops", count);
            rewards.add(entry);
        });
        tag.put("reward_progress", rewards);
        ListTag celebrations = new ListTag();
        celebrationEnds.forEach((player, end) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", player);
            entry.putLong("end", end);
            celebrations.add(entry);
        });
        tag.put("celebrations", celebrations);
        ListTag waiting = new ListTag();
        awaitingEntry.forEach(player -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", player);
            waiting.add(entry);
        });
        tag.put("awaiting_entry", waiting);
        return tag;
    }

    static TwoIStarfieldData load(CompoundTag tag, HolderLookup.Provider registries) {
        TwoIStarfieldData data = new TwoIStarfieldData();
        // getList returns an empty list when the key is missing or holds another tag type, so
        // older or partial saves load with empty collections.
        ListTag assignments = tag.getList("assignments", Tag.TAG_COMPOUND);
        for (int i = 0; i < assignments.size(); i++) {
            CompoundTag entry = assignments.getCompound(i);
            if (!entry.hasUUID("player")) continue;
            int slot = entry.getInt("slot");
            // Slots outside the grid, and a second player on a slot already taken, are skipped, so
            // the first entry keeps the slot and the skipped player gets a new one from slotFor.
            if (slot >= 0 && slot < SLOT_COUNT && !data.occupied.contains(slot)) {
                data.slots.put(entry.getUUID("player"), slot);
                data.occupied.add(slot);
            }
        }
        ListTag returns = tag.getList("return_points", Tag.TAG_COMPOUND);
        for (int i = 0; i < returns.size(); i++) {
            CompoundTag entry = returns.getCompound(i);
            if (!entry.hasUUID("player") || !entry.contains("dimension", Tag.TAG_STRING)) continue;
            ResourceLocation dimension = ResourceLocation.tryParse(entry.getString("dimension"));
            // An unparsable dimension string drops that return point.
            if (dimension == null) continue;
            ReturnPoint point = new ReturnPoint(dimension, entry.getDouble("x"), entry.getDouble("y"),
                    entry.getDouble("z"), entry.getFloat("yaw"), entry.getFloat("pitch"));
            // Reject non-finite coordinates from corrupt saves.
            if (Double.isFinite(point.x()) && Double.isFinite(point.y())
                    && Double.isFinite(point.z()) && Float.isFinite(point.yaw())
                    && Float.isFinite(point.pitch())) {
                data.returnPoints.put(entry.getUUID("player"), point);
            }
        }
        ListTag rewards = tag.getList("reward_progress", Tag.TAG_COMPOUND);
        for (int i = 0; i < rewards.size(); i++) {
            CompoundTag entry = rewards.getCompound(i);
            if (!entry.hasUUID("player")) continue;
            // Clamping to 0..8 keeps rewardsRemaining within 0..8 for saved counts.
            data.rewardDrops.put(entry.getUUID("player"),
                    Math.clamp(entry.getInt("drops"), 0, MAX_REWARD_DROPS));
        }
        ListTag celebrations = tag.getList("celebrations", Tag.TAG_COMPOUND);
        for (int i = 0; i < celebrations.size(); i++) {
            CompoundTag entry = celebrations.getCompound(i);
            // A missing end reads as 0 and is dropped along with any negative value.
            if (!entry.hasUUID("player") || entry.getLong("end") <= 0L) continue;
            data.celebrationEnds.put(entry.getUUID("player"), entry.getLong("end"));
        }
        ListTag waiting = tag.getList("awaiting_entry", Tag.TAG_COMPOUND);
        for (int i = 0; i < waiting.size(); i++) {
            CompoundTag entry = waiting.getCompound(i);
            if (entry.hasUUID("player")) data.awaitingEntry.add(entry.getUUID("player"));
        }
        return data;
    }

    /**
     * Holds a dimension id plus position and rotation, so a player can be sent back to where the
     * visit began.
     */
    public record ReturnPoint(ResourceLocation dimension, double x, double y, double z,
                               float yaw, float pitch) {}
}
