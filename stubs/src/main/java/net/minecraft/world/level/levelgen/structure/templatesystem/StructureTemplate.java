// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate: blocks and
// entities kept in the vanilla template NBT layout (size, palette(s), blocks, entities).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final List<List<StructureBlockInfo>> palettes = new ArrayList<>();
    private final List<StructureEntityInfo> entityInfoList = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() { return size; }

    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90 ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    /** Captures the blocks (and optionally entities) of a box of the level, relative to its corner. */
    public void fillFromWorld(Level level, BlockPos corner, Vec3i size, boolean withEntities, @Nullable Block toIgnore) {
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) return;
        List<StructureBlockInfo> blocks = new ArrayList<>();
        for (int x = 0; x < size.getX(); x++) for (int y = 0; y < size.getY(); y++) for (int z = 0; z < size.getZ(); z++) {
            BlockPos world = corner.offset(x, y, z);
            BlockState state = level.getBlockState(world);
            if (toIgnore != null && state.is(toIgnore)) continue;
            BlockEntity blockEntity = level.getBlockEntity(world);
            blocks.add(new StructureBlockInfo(new BlockPos(x, y, z), state,
                    blockEntity == null ? null : blockEntity.saveWithId(level.registryAccess())));
        }
        palettes.clear();
        palettes.add(blocks);
        entityInfoList.clear();
        if (withEntities) {
            net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(corner.getX(), corner.getY(), corner.getZ(),
                    corner.getX() + size.getX(), corner.getY() + size.getY(), corner.getZ() + size.getZ());
            for (Entity entity : level.getEntities((Entity) null, area, e -> !(e instanceof net.minecraft.world.entity.player.Player))) {
                CompoundTag tag = new CompoundTag();
                entity.save(tag);
                net.minecraft.world.phys.Vec3 rel = new net.minecraft.world.phys.Vec3(entity.getX() - corner.getX(), entity.getY() - corner.getY(), entity.getZ() - corner.getZ());
                entityInfoList.add(new StructureEntityInfo(rel, entity.blockPosition().subtract(corner), tag));
            }
        }
        this.size = size;
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos start) {
        return getBoundingBox(start, settings.getRotation(), settings.getRotationPivot(), settings.getMirror());
    }

    public BoundingBox getBoundingBox(BlockPos start, Rotation rotation, BlockPos pivot, Mirror mirror) {
        Vec3i far = new Vec3i(Math.max(0, size.getX() - 1), Math.max(0, size.getY() - 1), Math.max(0, size.getZ() - 1));
        BlockPos a = transform(BlockPos.ZERO, mirror, rotation, pivot);
        BlockPos b = transform(new BlockPos(far), mirror, rotation, pivot);
        return BoundingBox.fromCorners(a, b).move(start);
    }

    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
    }

    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        boolean mirrored = true;
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> mirrored = false;
        }
        int px = pivot.getX(), pz = pivot.getZ();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> mirrored ? new BlockPos(x, y, z) : pos;
        };
    }

    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (palettes.isEmpty()) return false;
        // The palette is picked with the random argument; the game's class asks the settings for
        // it, and they draw from their own random for the position.
        List<StructureBlockInfo> blocks = palettes.get(palettes.size() == 1 ? 0 : random.nextInt(palettes.size()));
        if (blocks.isEmpty() && (settings.isIgnoreEntities() || entityInfoList.isEmpty())) return false;
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) return false;
        BoundingBox box = settings.getBoundingBox();
        // Blocks are set as stored: no processors run, no fluid or shape updates follow, and
        // container loot seeds are not drawn from random, as they are in the game's class.
        for (StructureBlockInfo info : blocks) {
            BlockPos world = calculateRelativePosition(settings, info.pos()).offset(pos);
            if (box != null && !box.isInside(world)) continue;
            BlockState state = info.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            if (level.setBlock(world, state, flags) && info.nbt() != null) {
                BlockEntity blockEntity = level.getBlockEntity(world);
                if (blockEntity != null) {
                    CompoundTag tag = info.nbt().copy();
                    tag.putInt("x", world.getX());
                    tag.putInt("y", world.getY());
                    tag.putInt("z", world.getZ());
                    blockEntity.loadWithComponents(tag, level.registryAccess());
                    blockEntity.setChanged();
                }
            }
        }
        if (!settings.isIgnoreEntities()) {
            for (StructureEntityInfo info : entityInfoList) {
                BlockPos world = calculateRelativePosition(settings, info.blockPos()).offset(pos);
                if (box != null && !box.isInside(world)) continue;
                CompoundTag tag = info.nbt().copy();
                tag.remove("UUID");
                // The entity keeps its saved facing, and its fractional offset is added without
                // rotation; the game's class rotates and mirrors both, and finalizes mobs when
                // shouldFinalizeEntities is set.
                EntityType.create(tag, level.getLevel()).ifPresent(entity -> {
                    double x = info.pos().x, z = info.pos().z;
                    BlockPos rel = calculateRelativePosition(settings, new BlockPos((int) Math.floor(x), 0, (int) Math.floor(z)));
                    entity.moveTo(pos.getX() + rel.getX() + (x - Math.floor(x)), pos.getY() + info.pos().y,
                            pos.getZ() + rel.getZ() + (z - Math.floor(z)), entity.getYRot(), entity.getXRot());
                    level.addFreshEntity(entity);
                });
            }
        }
        return true;
    }

    public CompoundTag save(CompoundTag tag) {
        if (palettes.isEmpty()) {
            tag.put("blocks", new ListTag());
            tag.put("palette", new ListTag());
        } else {
            // One shared palette is built, and only the blocks of palettes.get(0) are written; the
            // game's class writes a "palettes" list when there are several, and it also stamps a
            // DataVersion.
            List<BlockState> palette = new ArrayList<>();
            for (List<StructureBlockInfo> list : palettes) for (StructureBlockInfo info : list) if (!palette.contains(info.state())) palette.add(info.state());
            ListTag blocks = new ListTag();
            for (StructureBlockInfo info : palettes.get(0)) {
                CompoundTag block = new CompoundTag();
                block.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
                block.putInt("state", palette.indexOf(info.state()));
                if (info.nbt() != null) block.put("nbt", info.nbt());
                blocks.add(block);
            }
            tag.put("blocks", blocks);
            ListTag paletteTag = new ListTag();
            for (BlockState state : palette) paletteTag.add(NbtUtils.writeBlockState(state));
            tag.put("palette", paletteTag);
        }
        ListTag entities = new ListTag();
        for (StructureEntityInfo info : entityInfoList) {
            CompoundTag entity = new CompoundTag();
            ListTag vec = new ListTag();
            vec.add(DoubleTag.valueOf(info.pos().x));
            vec.add(DoubleTag.valueOf(info.pos().y));
            vec.add(DoubleTag.valueOf(info.pos().z));
            entity.put("pos", vec);
            entity.put("blockPos", intList(info.blockPos().getX(), info.blockPos().getY(), info.blockPos().getZ()));
            entity.put("nbt", info.nbt());
            entities.add(entity);
        }
        tag.put("entities", entities);
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        return tag;
    }

    /**
     * The blockLookup argument is ignored, and block states are read without it, whereas the
     * game's class resolves them through that lookup.
     */
    public void load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        palettes.clear();
        entityInfoList.clear();
        ListTag sizeTag = tag.getList("size", 3);
        size = sizeTag.size() == 3 ? new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2)) : Vec3i.ZERO;
        ListTag blocks = tag.getList("blocks", 10);
        if (tag.contains("palettes", 9)) {
            ListTag lists = tag.getList("palettes", 9);
            for (int i = 0; i < lists.size(); i++) palettes.add(readBlocks(lists.getList(i), blocks));
        } else {
            palettes.add(readBlocks(tag.getList("palette", 10), blocks));
        }
        ListTag entities = tag.getList("entities", 10);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag entity = entities.getCompound(i);
            ListTag vec = entity.getList("pos", 6);
            ListTag blockPos = entity.getList("blockPos", 3);
            if (entity.contains("nbt")) {
                entityInfoList.add(new StructureEntityInfo(new net.minecraft.world.phys.Vec3(vec.getDouble(0), vec.getDouble(1), vec.getDouble(2)),
                        new BlockPos(blockPos.getInt(0), blockPos.getInt(1), blockPos.getInt(2)), entity.getCompound("nbt")));
            }
        }
    }

    private static List<StructureBlockInfo> readBlocks(ListTag paletteTag, ListTag blocks) {
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(NbtUtils.readBlockState(paletteTag.getCompound(i)));
        List<StructureBlockInfo> list = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            ListTag pos = block.getList("pos", 3);
            int index = block.getInt("state");
            // An out-of-range state index drops the block here; the game's palette maps such an
            // index to air instead.
            if (index < 0 || index >= palette.size()) continue;
            list.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), palette.get(index),
                    block.contains("nbt") ? block.getCompound("nbt") : null));
        }
        return list;
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {}

    public static class StructureEntityInfo {
        public final net.minecraft.world.phys.Vec3 pos;
        public final BlockPos blockPos;
        public final CompoundTag nbt;

        public StructureEntityInfo(net.minecraft.world.phys.Vec3 pos, BlockPos blockPos, CompoundTag nbt) {
            this.pos = pos;
            this.blockPos = blockPos;
            this.nbt = nbt;
        }

        net.minecraft.world.phys.Vec3 pos() { return pos; }

        BlockPos blockPos() { return blockPos; }

        CompoundTag nbt() { return nbt; }
    }
}
