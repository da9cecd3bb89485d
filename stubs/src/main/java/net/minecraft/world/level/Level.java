// Stand-in for the host game's net.minecraft.world.level.Level: a world that stores block states, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.WritableLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTickAccess;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    public static final int MAX_LEVEL_SIZE = 30000000;

    private static final LevelTickAccess<Block> NO_BLOCK_TICKS = new LevelTickAccess<>() {};
    private static final LevelTickAccess<Fluid> NO_FLUID_TICKS = new LevelTickAccess<>() {};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final WritableLevelData levelData;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Holder<DimensionType> dimensionTypeRegistration;
    private final WorldBorder worldBorder = new WorldBorder();
    private final long biomeZoomSeed;
    private final boolean isDebug;
    private long subTickCount;

    protected Level(WritableLevelData levelData, ResourceKey<Level> dimension, RegistryAccess registryAccess,
                    Holder<DimensionType> dimensionTypeRegistration, Supplier<ProfilerFiller> profiler, boolean isClientSide,
                    boolean isDebug, long biomeZoomSeed, int maxChainedNeighborUpdates) {
        // The profiler supplier and the chained update limit are ignored, while the game builds
        // its neighbour updater from that limit.
        this.levelData = levelData;
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionTypeRegistration = dimensionTypeRegistration;
        this.isClientSide = isClientSide;
        this.isDebug = isDebug;
        this.biomeZoomSeed = biomeZoomSeed;
    }

    // ---- identity -------------------------------------------------------------------------------

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public DimensionType dimensionType() { return dimensionTypeRegistration.value(); }

    public Holder<DimensionType> dimensionTypeRegistration() { return dimensionTypeRegistration; }

    public ResourceKey<DimensionType> dimensionTypeId() { return dimensionTypeRegistration.unwrapKey().orElse(null); }

    @Override
    public RegistryAccess registryAccess() { return registryAccess; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    public boolean isDebug() { return isDebug; }

    public long getBiomeZoomSeed() { return biomeZoomSeed; }

    @Nullable
    @Override
    public MinecraftServer getServer() { return null; }

    @Override
    public RandomSource getRandom() { return random; }

    @Override
    public LevelData getLevelData() { return levelData; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public abstract RecipeManager getRecipeManager();

    public abstract ChunkSource getChunkSource();


    @Override
    public int getSeaLevel() { return 63; }

    @Override
    public long nextSubTickCount() { return subTickCount++; }

    @Override
    public LevelTickAccess<Block> getBlockTicks() { return NO_BLOCK_TICKS; }

    @Override
    public LevelTickAccess<Fluid> getFluidTicks() { return NO_FLUID_TICKS; }

    // ---- time and weather -----------------------------------------------------------------------

    public long getGameTime() { return levelData.getGameTime(); }

    public long getDayTime() { return levelData.getDayTime(); }

    /**
     * The game decides day by sky darkness, but this stub uses the time of day, so a day time of
     * 12000 counts as day and 12300 onward as night.
     */
    public boolean isDay() { return !dimensionType().hasFixedTime() && Math.floorMod(getDayTime(), 24000L) < 12300L; }

    public boolean isNight() { return !dimensionType().hasFixedTime() && !isDay(); }

    /**
     * The weather flags come straight from the level data, and the rain and thunder levels below
     * jump between 0 and 1, while the game fades both levels and derives these flags from them.
     */
    public boolean isRaining() { return levelData.isRaining(); }

    public boolean isThundering() { return levelData.isThundering() && isRaining(); }

    public float getRainLevel(float partialTick) { return isRaining() ? 1.0F : 0.0F; }

    public float getThunderLevel(float partialTick) { return isThundering() ? 1.0F : 0.0F; }

    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining() || !canSeeSky(pos)) return false;
        if (getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, pos).getY() > pos.getY()) return false;
        return getBiome(pos).value().getPrecipitationAt(pos) == Biome.Precipitation.RAIN;
    }

    public BlockPos getSharedSpawnPos() { return levelData.getSpawnPos(); }

    public float getSharedSpawnAngle() { return levelData.getSpawnAngle(); }

    // ---- chunks and blocks ----------------------------------------------------------------------

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override
    public LevelChunk getChunk(int x, int z) { return getChunkSource().getChunk(x, z, true); }

    @Nullable
    @Override
    public LevelChunk getChunk(int x, int z, boolean load) { return getChunkSource().getChunk(x, z, load); }

    @Override
    public boolean hasChunk(int x, int z) { return getChunkSource().hasChunk(x, z); }

    /**
     * Only the world border is checked here, while the game's server level also applies spawn
     * protection.
     */
    public boolean mayInteract(Player player, BlockPos pos) { return getWorldBorder().isWithinBounds(pos); }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -MAX_LEVEL_SIZE && pos.getZ() >= -MAX_LEVEL_SIZE
                && pos.getX() < MAX_LEVEL_SIZE && pos.getZ() < MAX_LEVEL_SIZE;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // The game returns void air outside the build height, not plain air.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * The game also updates lighting, comparator outputs and indirect neighbour shapes here, and
     * this stub does none of these.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos) || !isInWorldBounds(pos)) return false;
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        if (now == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) blockUpdated(pos, old.getBlock());
            // Neighbour shapes follow the change, unless the placement says the shape is known.
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                for (net.minecraft.core.Direction side : net.minecraft.core.Direction.values()) {
                    BlockPos next = pos.relative(side);
                    BlockState neighbour = getBlockState(next), shaped = neighbour.updateShape(side.getOpposite(), state, this, next, pos);
                    if (shaped != neighbour) setBlock(next, shaped, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
                }
            }
            onBlockStateChange(pos, old, now);
        }
        return true;
    }

    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {}

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /**
     * The dropBlock and entity arguments are ignored, while the game also spawns drops, plays the
     * break effect and sends a game event.
     */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /**
     * Empty here, while the game notifies the six neighbouring blocks.
     */
    public void updateNeighborsAt(BlockPos pos, Block block) {}

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).setBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).removeBlockEntity(pos);
    }

    public void blockEntityChanged(BlockPos pos) {
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4, false);
        if (chunk != null) chunk.markUnsaved();
    }

    /** Block entities added to the level since the last block entity tick; NeoForge runs their onLoad first thing there. */
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();

    public void addFreshBlockEntities(java.util.Collection<BlockEntity> blockEntities) {
        freshBlockEntities.addAll(blockEntities);
    }

    /** Ticks every block entity of the loaded chunks that has a ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
        freshBlockEntities.clear();
        for (BlockEntity blockEntity : fresh) if (!blockEntity.isRemoved()) blockEntity.onLoad();
        // The game ticks only chunks within ticking range and keeps a registered ticker for each
        // block entity, but here every loaded chunk is walked and the ticker is looked up again on
        // each pass.
        for (LevelChunk chunk : getChunkSource().getLoadedChunks()) {
            for (BlockEntity blockEntity : new ArrayList<>(chunk.getBlockEntities().values())) {
                if (blockEntity.isRemoved()) continue;
                BlockState state = chunk.getBlockState(blockEntity.getBlockPos());
                BlockEntityTicker ticker = state.getTicker(this, blockEntity.getType());
                if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (x < -MAX_LEVEL_SIZE || z < -MAX_LEVEL_SIZE || x >= MAX_LEVEL_SIZE || z >= MAX_LEVEL_SIZE) return getSeaLevel() + 1;
        // The game returns the minimum build height for an unloaded chunk, while this stub asks
        // for the chunk with load set to true.
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // There is no biome zoom here: the game shifts the position with the zoom seed before
        // sampling, while this stub samples the quart cell that holds pos.
        int qx = pos.getX() >> 2, qy = pos.getY() >> 2, qz = pos.getZ() >> 2;
        Holder<Biome> biome = getChunkAt(pos).getNoiseBiome(qx, qy, qz);
        return biome != null ? biome : getUncachedNoiseBiome(qx, qy, qz);
    }

    /** The biome when the chunk holds none: the plains stand-in. */
    public Holder<Biome> getUncachedNoiseBiome(int x, int y, int z) { return Biome.fallback(); }

    // ---- entities -------------------------------------------------------------------------------

    protected abstract LevelEntityGetter<Entity> getEntities();

    @Nullable
    public abstract Entity getEntity(int id);

    @Nullable
    public Entity getEntity(UUID id) { return getEntities().get(id); }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        getEntities().get(area, entity -> {
            if (entity != except && filter.test(entity)) list.add(entity);
        });
        return list;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        getEntities().get(area, entity -> {
            if (type.isInstance(entity) && filter.test(type.cast(entity))) list.add(type.cast(entity));
        });
        return list;
    }

    /**
     * Only whole cells whose state blocks motion count here, and the entity argument is ignored,
     * while the game tests exact collision shapes, entities and the world border.
     */
    @Override
    public boolean noCollision(@Nullable Entity entity, AABB area) {
        int minX = (int) Math.floor(area.minX), maxX = (int) Math.ceil(area.maxX) - 1;
        int minY = (int) Math.floor(area.minY), maxY = (int) Math.ceil(area.maxY) - 1;
        int minZ = (int) Math.floor(area.minZ), maxZ = (int) Math.ceil(area.maxZ) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++)
            if (getBlockState(pos.set(x, y, z)).blocksMotion()) return false;
        return true;
    }

    @Override
    public boolean noCollision(AABB area) { return noCollision(null, area); }

    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }

    // ---- effects (no-ops in the stand-in host) ---------------------------------------------------

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}

    public void playSound(@Nullable Player player, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}

    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSeededSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                                float volume, float pitch, long seed) {}

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public void broadcastEntityEvent(Entity entity, byte event) {}

    @Override
    public void close() throws java.io.IOException { getChunkSource().close(); }
}
