// Stand-in for the host game's net.minecraft.world.level.chunk.LevelChunk: a loaded chunk of a level.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public class LevelChunk extends ChunkAccess {
    final Level level;
    private boolean loaded;
    /** False for a new chunk that the server has still to run through its generator. */
    public boolean generated = true;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() { return level; }

    public boolean isLoaded() { return loaded; }

    public void setLoaded(boolean loaded) { this.loaded = loaded; }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Nullable
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return null;
        LevelChunkSection section = sections[getSectionIndex(y)];
        int x = pos.getX() & 15, z = pos.getZ() & 15;
        BlockState old = section.setBlockState(x, y & 15, z, state);
        if (old == state) return null;
        // No lighting update happens here, while Minecraft also refreshes the light engine's
        // section status and sky light sources when a change alters them.
        for (Heightmap map : heightmaps.values()) map.update(x, y, z, state);
        boolean hadEntity = old.hasBlockEntity();
        // On the client, Minecraft also removes the old block entity when the block stays but the
        // new state has none, while here only a change of block removes it.
        if (!level.isClientSide()) old.onRemove(level, pos, state, isMoving);
        else if (hadEntity && old.getBlock() != state.getBlock()) removeBlockEntity(pos);
        if (!section.getBlockState(x, y & 15, z).is(state.getBlock())) return null;
        if (!level.isClientSide()) state.onPlace(level, pos, old, isMoving);
        if (state.hasBlockEntity()) {
            BlockEntity existing = blockEntities.get(pos.immutable());
            if (existing == null || !existing.getType().isValid(state)) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos.immutable(), state);
                if (created != null) setBlockEntity(created);
            } else {
                existing.setBlockState(state);
            }
        }
        unsaved = true;
        return old;
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null && entity.isRemoved()) {
            blockEntities.remove(pos);
            return null;
        }
        return entity;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos.immutable(), blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
        if (loaded && previous != blockEntity) level.addFreshBlockEntities(List.of(blockEntity));
        unsaved = true;
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
        unsaved = true;
    }

    @Override
    public void addEntity(Entity entity) { level.addFreshEntity(entity); }

    public void markUnsaved() { unsaved = true; }
}
