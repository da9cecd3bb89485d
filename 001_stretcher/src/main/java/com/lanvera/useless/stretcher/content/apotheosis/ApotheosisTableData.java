/*
 * Saved data holding marked tables, keyed by dimension id and block position, each with the UUID
 * of the player who marked it and its stat boost. One instance per server lives in the overworld's
 * data storage under a fixed name. The static getters fetch it and look up boosts; put and remove
 * change the map and mark it dirty so the next save writes it. save and load turn every entry into
 * a list of compound tags and back.
 */
package com.lanvera.useless.stretcher.content.apotheosis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Enchanting tables marked with the staff, per dimension and position, with the player who marked
 * each one and the boost it carries. Saved with the overworld.
 */
public final class ApotheosisTableData extends SavedData {
    /**
     * Keys compare by dimension id and coordinates; positions go in immutable, so a mutable
     * position changed later cannot disturb a stored key.
     */
    private final Map<Key, Table> tables = new HashMap<>();

    public record Boost(float eterna, float quanta, float arcana, int clues) {
        /**
         * Returned for unmarked tables, so callers can add it without a null check.
         */
        public static final Boost ZERO = new Boost(0.0F, 0.0F, 0.0F, 0);
    }

    public record Key(ResourceLocation dimension, BlockPos pos) {}

    public record Table(UUID owner, Boost boost) {}

    public static ApotheosisTableData get(MinecraftServer server) {
        // Loads the stored data through load, or creates an empty store through the constructor
        // when nothing is saved yet.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(ApotheosisTableData::new, ApotheosisTableData::load), "useless_stretcher_apotheosis_tables");
    }

    /** The boost of the table at pos in this level, or Boost.ZERO when it is not marked. */
    public static Boost get(ServerLevel level, BlockPos pos) {
        // Builds the key the same way put does, so a table marked through put is found by its
        // dimension id and coordinates.
        Table table = get(level.getServer()).tables.get(new Key(level.dimension().location(), pos.immutable()));
        return table == null ? Boost.ZERO : table.boost();
    }

    public void put(ResourceLocation dimension, BlockPos pos, UUID owner, Boost boost) {
        tables.put(new Key(dimension, pos.immutable()), new Table(owner, boost));
        // Without setDirty the change would not be written at the next save.
        setDirty();
    }

    /** Removes the record and returns its owner, or null when nothing was recorded there. */
    public UUID remove(ResourceLocation dimension, BlockPos pos) {
        Table removed = tables.remove(new Key(dimension, pos.immutable()));
        // Nothing changed, so the data is not marked dirty.
        if (removed == null) return null;
        setDirty();
        return removed.owner();
    }

    public boolean contains(ResourceLocation dimension, BlockPos pos) {
        return tables.containsKey(new Key(dimension, pos.immutable()));
    }

    /** The tables this player marked, in no particular order. */
    public List<Key> markers(UUID owner) {
        List<Key> out = new ArrayList<>();
        tables.forEach((key, table) -> {
            // Scans every entry, so the cost grows with the number of marked tables across all
            // players.
            if (table.owner().equals(owner)) out.add(key);
        });
        return out;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        tables.forEach((key, table) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("dimension", key.dimension().toString());
            // The position is packed into a long by asLong and unpacked by BlockPos.of in load.
            entry.putLong("pos", key.pos().asLong());
            entry.putUUID("owner", table.owner());
            entry.putFloat("eterna", table.boost().eterna());
            entry.putFloat("quanta", table.boost().quanta());
            entry.putFloat("arcana", table.boost().arcana());
            entry.putInt("clues", table.boost().clues());
            list.add(entry);
        });
        tag.put("tables", list);
        return tag;
    }

    private static ApotheosisTableData load(CompoundTag tag, HolderLookup.Provider registries) {
        ApotheosisTableData data = new ApotheosisTableData();
        // getList returns an empty list when the key is missing or holds another type, so a tag
        // without tables loads an empty store.
        ListTag list = tag.getList("tables", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation dimension = ResourceLocation.tryParse(entry.getString("dimension"));
            // Entries with an unreadable dimension or owner are dropped.
            if (dimension == null || !entry.hasUUID("owner")) continue;
            // Missing stat fields read as 0, and a later entry with the same dimension and
            // position replaces an earlier one.
            data.tables.put(new Key(dimension, BlockPos.of(entry.getLong("pos"))), new Table(entry.getUUID("owner"),
                    new Boost(entry.getFloat("eterna"), entry.getFloat("quanta"), entry.getFloat("arcana"),
                            entry.getInt("clues"))));
        }
        return data;
    }
}
