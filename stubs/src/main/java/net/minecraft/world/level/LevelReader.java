// Stand-in for the host game's net.minecraft.world.level.LevelReader: only the members this project calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    @Nullable
    ChunkAccess getChunk(int x, int z, boolean load);

    default ChunkAccess getChunk(int x, int z) { return getChunk(x, z, true); }

    default ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    boolean hasChunk(int x, int z);

    int getHeight(Heightmap.Types type, int x, int z);

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    boolean isClientSide();

    int getSeaLevel();

    DimensionType dimensionType();

    @Override
    default int getHeight() { return dimensionType().height(); }

    @Override
    default int getMinBuildHeight() { return dimensionType().minY(); }

    RegistryAccess registryAccess();

    Holder<Biome> getBiome(BlockPos pos);

    /** The registry's lookup from the level's registries, or from the built-in ones (blocks, items, ...). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    default <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) {
        // The game looks only in the level's registries, while this stub also falls back to the
        // built-in ones.
        java.util.Optional<HolderLookup.RegistryLookup<T>> lookup = registryAccess().lookup((ResourceKey) key);
        if (lookup.isPresent()) return lookup.get();
        Registry<T> builtIn = (Registry<T>) net.minecraft.core.registries.BuiltInRegistries.REGISTRY.get(key.location());
        if (builtIn == null) throw new IllegalStateException("Missing registry: " + key);
        return builtIn.asLookup();
    }

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    default boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    default boolean hasChunkAt(int x, int z) { return hasChunk(x >> 4, z >> 4); }

    default boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }

    /**
     * Light is fixed here, while the game reads sky and block light from its light engine.
     */
    default int getMaxLocalRawBrightness(BlockPos pos) { return 15; }

    default int getRawBrightness(BlockPos pos, int darkening) { return 15 - darkening; }

    /**
     * The game tests sky light, while this stub compares y with the motion-blocking heightmap.
     */
    default boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }
}
