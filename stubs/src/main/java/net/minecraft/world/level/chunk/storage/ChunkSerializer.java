// Stand-in for the host game's net.minecraft.world.level.chunk.storage.ChunkSerializer: chunk <-> NBT (sections with palettes,
// block entities, structure starts and references, NeoForge attachments).
package net.minecraft.world.level.chunk.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public final class ChunkSerializer {
    private ChunkSerializer() {}

    /**
     * Writes no DataVersion, Status, heightmaps, light, post-processing or inhabited-time data,
     * all of which the game's serializer includes in a chunk tag.
     */
    public static CompoundTag write(ServerLevel level, LevelChunk chunk) {
        CompoundTag tag = new CompoundTag();
        ChunkPos pos = chunk.getPos();
        tag.putInt("xPos", pos.x);
        tag.putInt("zPos", pos.z);
        tag.putInt("yPos", level.getMinSection());
        ListTag sections = new ListTag();
        LevelChunkSection[] array = chunk.getSections();
        for (int i = 0; i < array.length; i++) {
            LevelChunkSection section = array[i];
            if (section.hasOnlyAir()) continue;
            List<BlockState> palette = new ArrayList<>();
            Map<BlockState, Integer> index = new HashMap<>();
            int[] data = new int[4096];
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockState state = section.getBlockState(x, y, z);
                data[y << 8 | z << 4 | x] = index.computeIfAbsent(state, s -> { palette.add(s); return palette.size() - 1; });
            }
            CompoundTag sectionTag = new CompoundTag();
            sectionTag.putInt("Y", level.getSectionYFromSectionIndex(i));
            ListTag paletteTag = new ListTag();
            for (BlockState state : palette) paletteTag.add(NbtUtils.writeBlockState(state));
            sectionTag.put("palette", paletteTag);
            // One int palette index per block is stored beside the palette; the game nests the
            // palette and a bit-packed long array under block_states and adds biomes.
            sectionTag.putIntArray("data", data);
            sections.add(sectionTag);
        }
        tag.put("sections", sections);
        ListTag blockEntities = new ListTag();
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            if (!blockEntity.isRemoved()) blockEntities.add(blockEntity.saveWithFullMetadata(level.registryAccess()));
        }
        tag.put("block_entities", blockEntities);
        tag.put("structures", writeStructures(level, chunk));
        // The game keeps entities in separate entity storage rather than in the chunk tag; this
        // stub writes them into the chunk itself.
        tag.put("entities", writeEntities(level, pos));
        CompoundTag attachments = chunk.serializeAttachments(level.registryAccess());
        if (attachments != null) tag.put(AttachmentHolder.ATTACHMENTS_NBT_KEY, attachments);
        return tag;
    }

    /** The saved (non-player, non-passenger) entities whose block position lies in this chunk. */
    public static ListTag writeEntities(ServerLevel level, ChunkPos pos) {
        ListTag list = new ListTag();
        for (net.minecraft.world.entity.Entity entity : level.getAllEntities()) {
            if (entity instanceof net.minecraft.world.entity.player.Player || !entity.shouldBeSaved()) continue;
            if (entity.blockPosition().getX() >> 4 != pos.x || entity.blockPosition().getZ() >> 4 != pos.z) continue;
            CompoundTag entityTag = new CompoundTag();
            if (entity.save(entityTag)) list.add(entityTag);
        }
        return list;
    }

    public static LevelChunk read(ServerLevel level, ChunkPos pos, CompoundTag tag) {
        LevelChunk chunk = new LevelChunk(level, pos);
        ListTag sections = tag.getList("sections", 10);
        for (int s = 0; s < sections.size(); s++) {
            CompoundTag sectionTag = sections.getCompound(s);
            int index = level.getSectionIndexFromSectionY(sectionTag.getInt("Y"));
            if (index < 0 || index >= chunk.getSections().length) continue;
            ListTag paletteTag = sectionTag.getList("palette", 10);
            BlockState[] palette = new BlockState[paletteTag.size()];
            for (int i = 0; i < palette.length; i++) palette[i] = NbtUtils.readBlockState(paletteTag.getCompound(i));
            int[] data = sectionTag.getIntArray("data");
            LevelChunkSection section = chunk.getSection(index);
            for (int i = 0; i < data.length && i < 4096; i++) {
                int p = data[i];
                if (p >= 0 && p < palette.length && !palette[p].isAir()) section.setBlockState(i & 15, i >> 8 & 15, i >> 4 & 15, palette[p]);
            }
        }
        ListTag blockEntities = tag.getList("block_entities", 10);
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag beTag = blockEntities.getCompound(i);
            BlockPos bePos = new BlockPos(beTag.getInt("x"), beTag.getInt("y"), beTag.getInt("z"));
            BlockEntity blockEntity = BlockEntity.loadStatic(bePos, chunk.getBlockState(bePos), beTag, level.registryAccess());
            if (blockEntity != null) chunk.setBlockEntity(blockEntity);
        }
        readStructures(level, chunk, tag.getCompound("structures"));
        if (tag.contains(AttachmentHolder.ATTACHMENTS_NBT_KEY, 10)) {
            chunk.deserializeAttachments(level.registryAccess(), tag.getCompound(AttachmentHolder.ATTACHMENTS_NBT_KEY));
        }
        chunk.setUnsaved(false);
        return chunk;
    }

    private static CompoundTag writeStructures(ServerLevel level, LevelChunk chunk) {
        CompoundTag tag = new CompoundTag();
        CompoundTag starts = new CompoundTag();
        CompoundTag references = new CompoundTag();
        var registry = level.registryAccess().<Structure>registry(Registries.STRUCTURE).orElse(null);
        if (registry == null || chunk.getAllStarts().isEmpty() && chunk.getAllReferences().isEmpty()) return tag;
        StructurePieceSerializationContext context = StructurePieceSerializationContext.fromLevel(level);
        chunk.getAllStarts().forEach((structure, start) -> {
            ResourceLocation id = registry.getKey(structure);
            if (id != null) starts.put(id.toString(), start.createTag(context, chunk.getPos()));
        });
        chunk.getAllReferences().forEach((structure, refs) -> {
            ResourceLocation id = registry.getKey(structure);
            if (id != null && !refs.isEmpty()) references.putLongArray(id.toString(), refs.stream().mapToLong(Long::longValue).toArray());
        });
        tag.put("starts", starts);
        tag.put("References", references);
        return tag;
    }

    private static void readStructures(ServerLevel level, LevelChunk chunk, CompoundTag tag) {
        var registry = level.registryAccess().<Structure>registry(Registries.STRUCTURE).orElse(null);
        if (registry == null) return;
        CompoundTag starts = tag.getCompound("starts");
        if (!starts.getAllKeys().isEmpty()) {
            StructurePieceSerializationContext context = StructurePieceSerializationContext.fromLevel(level);
            Map<Structure, StructureStart> map = new HashMap<>();
            for (String key : starts.getAllKeys()) {
                ResourceLocation id = ResourceLocation.tryParse(key);
                Structure structure = id == null ? null : registry.get(id);
                if (structure == null) continue;
                StructureStart start = StructureStart.loadStaticStart(context, starts.getCompound(key), level.getSeed());
                if (start != null) map.put(structure, start);
            }
            chunk.setAllStarts(map);
        }
        CompoundTag references = tag.getCompound("References");
        Map<Structure, Set<Long>> refs = new HashMap<>();
        for (String key : references.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            Structure structure = id == null ? null : registry.get(id);
            if (structure == null) continue;
            Set<Long> set = new HashSet<>();
            for (long value : references.getLongArray(key)) set.add(value);
            refs.put(structure, set);
        }
        if (!refs.isEmpty()) chunk.setAllReferences(refs);
    }
}
