/*
 * Stores each met player's story progress in overworld saved data: a bitmask of completed chapters
 * 0 to 5 and the last chapter completed. A player counts as met once any chapter has been
 * completed. nextChapter passes the mask and last chapter to TwoIStorySession.nextChapterFor,
 * which picks what comes next from the bond value. Unlike the starfield data, these methods are
 * not synchronized.
 */
package com.lanvera.useless.stretcher.content.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class TwoIStoryData extends SavedData {
    private final Map<UUID, Progress> players = new HashMap<>();

    public static TwoIStoryData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(TwoIStoryData::new, TwoIStoryData::load), "useless_stretcher_two_i_story");
    }

    public boolean metBefore(UUID player) {
        return players.containsKey(player);
    }

    public int completedMask(UUID player) {
        Progress progress = players.get(player);
        // Masking with 63 keeps only bits 0 to 5, one per chapter.
        return progress == null ? 0 : progress.completedMask() & 63;
    }

    public void complete(UUID player) {
        // The one-argument form records chapter 0.
        complete(player, 0);
    }

    public int nextChapter(UUID player, int bond) {
        Progress progress = players.get(player);
        // A player not met before always starts at chapter 0.
        if (progress == null) return 0;
        return TwoIStorySession.nextChapterFor(bond, progress.completedMask(), progress.lastChapter());
    }

    public void complete(UUID player, int chapter) {
        // Chapters outside 0..5 are ignored, so bit shifts never reach past bit 5.
        if (chapter < 0 || chapter > 5) return;
        Progress old = players.getOrDefault(player, new Progress(0, -1));
        // For example, a mask of 3 (chapters 0 and 1) with chapter 3 becomes 11, with 3 as last; a
        // new player's default of (0, -1) leaves only the new bit set.
        players.put(player, new Progress(old.completedMask() | 1 << chapter, chapter));
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag savedPlayers = new ListTag();
        for (var player : players.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", player.getKey());
            entry.putInt("completed", player.getValue().completedMask());
            entry.putInt("last", player.getValue().lastChapter());
            savedPlayers.add(entry);
        }
        tag.put("met_players", savedPlayers);
        return tag;
    }

    private static TwoIStoryData load(CompoundTag tag, HolderLookup.Provider registries) {
        TwoIStoryData data = new TwoIStoryData();
        ListTag players = tag.getList("met_players", Tag.TAG_COMPOUND);
        for (int index = 0; index < players.size(); index++) {
            CompoundTag entry = players.getCompound(index);
            if (entry.hasUUID("player")) {
                // An entry with no completed mask loads as 1, meaning chapter 0 is done. The last
                // chapter is clamped to 0..5, so a missing value reads as 0.
                data.players.put(entry.getUUID("player"), new Progress(
                        entry.contains("completed") ? entry.getInt("completed") & 63 : 1,
                        Math.max(0, Math.min(5, entry.getInt("last")))));
            }
        }
        return data;
    }

    private record Progress(int completedMask, int lastChapter) {}
}
