/*
 * Keeps a saved, server-wide table from string keys to capsule rooms, stored in the overworld's
 * data storage under a fixed name. Each new key gets the next free slot of a 48×48 grid. The slot
 * alone fixes the room's origin, so a key keeps its location across restarts. Room records are
 * immutable: state changes replace the record and mark the data dirty so it is saved. Loading
 * drops inconsistent entries and keeps every placed room also marked started.
 */
package com.lanvera.useless.stretcher.content.capsule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class DimensionCapsuleData extends SavedData {
    /**
     * 48 × 48 gives 2304 slots, numbered 0 to 2303.
     */
    private static final int GRID_WIDTH = 48, MAX_ROOMS = 48 * 48;
    private final Map<String, Room> rooms = new HashMap<>();
    /**
     * The next slot to hand out. It only grows, so a slot is never given to a second key.
     */
    private int nextSlot;

    public static DimensionCapsuleData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DimensionCapsuleData::new, DimensionCapsuleData::load),
                "useless_stretcher_capsule_rooms");
    }

    /**
     * Returns the existing room for the key or allocates a new one. Returns null once all slots
     * are used.
     */
    public Room room(String key) {
        Room room = rooms.get(key);
        if (room != null) return room;
        if (nextSlot >= MAX_ROOMS) return null;
        room = new Room(nextSlot++, false, false);
        rooms.put(key, room);
        setDirty();
        return room;
    }

    public void markPlaced(String key) {
        Room old = rooms.get(key);
        if (old != null && !old.placed()) {
            // Placing also sets started, so a placed room is always started.
            rooms.put(key, new Room(old.slot(), true, true));
            setDirty();
        }
    }

    public void markStarted(String key) {
        Room old = rooms.get(key);
        if (old != null && !old.started()) {
            // Placed stays false. A room that was not started cannot be placed, because markPlaced
            // and load both keep placed rooms marked started.
            rooms.put(key, new Room(old.slot(), false, true));
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("next_slot", nextSlot);
        ListTag entries = new ListTag();
        rooms.forEach((key, room) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("key", key);
            entry.putInt("slot", room.slot());
            entry.putBoolean("placed", room.placed());
            entry.putBoolean("started", room.started());
            entries.add(entry);
        });
        tag.put("rooms", entries);
        return tag;
    }

    static DimensionCapsuleData load(CompoundTag tag, HolderLookup.Provider registries) {
        DimensionCapsuleData data = new DimensionCapsuleData();
        // Clamps a corrupted or negative stored counter into 0..MAX_ROOMS.
        data.nextSlot = Math.clamp(tag.getInt("next_slot"), 0, MAX_ROOMS);
        ListTag entries = tag.getList("rooms", Tag.TAG_COMPOUND);
        Set<Integer> seenSlots = new HashSet<>();
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            String key = entry.getString("key");
            int slot = entry.getInt("slot");
            // Skips entries with an empty key, an out-of-range slot, a repeated key or a repeated
            // slot. The first occurrence wins.
            if (key.isEmpty() || slot < 0 || slot >= MAX_ROOMS || data.rooms.containsKey(key)
                    || !seenSlots.add(slot)) continue;
            data.rooms.put(key, new Room(slot, entry.getBoolean("placed"),
                    entry.getBoolean("started") || entry.getBoolean("placed")));
            // Raises the counter past every loaded slot, so new allocations cannot collide even if
            // next_slot was saved too low.
            data.nextSlot = Math.max(data.nextSlot, slot + 1);
        }
        return data;
    }

    public record Room(int slot, boolean placed, boolean started) {
        public BlockPos origin(int bottom) {
            // Slot 50 gives x = 50 % 48 = 2 and z = 50 / 48 = 1.
            int x = slot % GRID_WIDTH, z = slot / GRID_WIDTH;
            // Rooms sit 512 blocks apart, starting at -12000. Slot 50 lands at (-10976, bottom,
            // -11488), and slot 2303 at (12064, bottom, 12064).
            return new BlockPos(-12_000 + x * 512, bottom, -12_000 + z * 512);
        }
    }
}
