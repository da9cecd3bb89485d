// Stand-in for the host game's net.minecraft.server.level.WorldGenRegion: a level view used while generating a chunk; the
// centre chunk is written directly, anything else goes through the level.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTickAccess;

/**
 * Unlike the game's region, which covers only a set area of chunks around the centre and rejects
 * access beyond it, this stub hands every other chunk to the level.
 */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    public ChunkPos getCenter() { return center.getPos(); }

    private boolean inCenter(BlockPos pos) { return pos.getX() >> 4 == center.getPos().x && pos.getZ() >> 4 == center.getPos().z; }

    @Override public ServerLevel getLevel() { return level; }
    @Override public long getSeed() { return level.getSeed(); }
    @Override public ChunkAccess getChunk(int x, int z, boolean load) {
        return x == center.getPos().x && z == center.getPos().z ? center : level.getChunk(x, z, load);
    }
    @Override public boolean hasChunk(int x, int z) { return x == center.getPos().x && z == center.getPos().z || level.hasChunk(x, z); }
    @Override public int getHeight(Heightmap.Types type, int x, int z) { return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1; }
    @Override public boolean isClientSide() { return false; }
    @Override public int getSeaLevel() { return level.getSeaLevel(); }
    @Override public DimensionType dimensionType() { return level.dimensionType(); }
    @Override public RegistryAccess registryAccess() { return level.registryAccess(); }
    @Override public Holder<Biome> getBiome(BlockPos pos) { return level.getBiome(pos); }
    @Override public int getHeight() { return level.getHeight(); }
    @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    @Nullable @Override public BlockEntity getBlockEntity(BlockPos pos) { return getChunk(pos).getBlockEntity(pos); }
    @Override public BlockState getBlockState(BlockPos pos) { return getChunk(pos).getBlockState(pos); }
    @Override public long nextSubTickCount() { return level.nextSubTickCount(); }
    @Override public LevelTickAccess<Block> getBlockTicks() { return level.getBlockTicks(); }
    @Override public LevelTickAccess<Fluid> getFluidTicks() { return level.getFluidTicks(); }
    @Override public LevelData getLevelData() { return level.getLevelData(); }
    @Nullable @Override public MinecraftServer getServer() { return level.getServer(); }
    @Override public RandomSource getRandom() { return level.getRandom(); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (inCenter(pos)) return center.setBlockState(pos, state, false) != null;
        return level.setBlock(pos, state, flags, recursionLeft);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3); }

    /**
     * This stub ignores dropBlock, so nothing drops, unlike the game.
     */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        return !getBlockState(pos).isAir() && removeBlock(pos, false);
    }

    /**
     * The game puts a new entity into the region's chunk, while this stub adds it straight to the
     * level.
     */
    @Override
    public boolean addFreshEntity(Entity entity) { return level.addFreshEntity(entity); }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) { return level.getEntities(except, area, filter); }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        return level.getEntitiesOfClass(type, area, filter);
    }

    @Override
    public List<? extends Player> players() { return level.players(); }
}
