// Stand-in for the host game's net.minecraft.server.level.ServerLevel: a server world with its chunks, entities, players,
// saved data and structures. The host ticks it (tick) and saves it (save).
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.entity.EntityTickList;
import net.minecraft.world.level.entity.LevelCallback;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    /** One template manager for every level, as the server has one. */
    private static final StructureTemplateManager TEMPLATES = new StructureTemplateManager();
    private final MinecraftServer server;
    private final ServerLevelData serverLevelData;
    private final ServerChunkCache chunkSource;
    private final List<ServerPlayer> players = new ArrayList<>();
    final EntityTickList entityTickList = new EntityTickList();
    private final PersistentEntitySectionManager<Entity> entityManager;
    private final StructureManager structureManager;
    private final StructureTemplateManager structureTemplateManager;
    private final PoiManager poiManager = new PoiManager();
    private final DimensionDataStorage dataStorage;
    private final BiomeManager biomeManager;
    private final List<CustomSpawner> customSpawners;
    private final boolean tickTime;
    private final long seed;
    @Nullable
    private final RandomSequences randomSequences;
    /** Scheduled block ticks (kept in memory only). */
    private final List<ScheduledTick> blockTicks = new ArrayList<>();

    private record ScheduledTick(BlockPos pos, net.minecraft.world.level.block.Block block, long due) {}

    public ServerLevel(MinecraftServer server, Executor dispatcher, LevelStorageSource.LevelStorageAccess levelStorageAccess,
                       ServerLevelData serverLevelData, ResourceKey<Level> dimension, LevelStem levelStem,
                       net.minecraft.server.level.progress.ChunkProgressListener progressListener, boolean isDebug, long biomeZoomSeed,
                       List<CustomSpawner> customSpawners, boolean tickTime, @Nullable RandomSequences randomSequences) {
        super(serverLevelData, dimension, server.registryAccess(), levelStem.type(), () -> null, false, isDebug, biomeZoomSeed, 1000000);
        this.server = server;
        this.serverLevelData = serverLevelData;
        this.tickTime = tickTime;
        this.customSpawners = List.copyOf(customSpawners);
        this.seed = server.getWorldData() == null ? 0L : server.getWorldData().getSeed();
        this.randomSequences = randomSequences != null ? randomSequences : new RandomSequences(seed);
        java.nio.file.Path dimensionPath = levelStorageAccess == null ? null : levelStorageAccess.getDimensionPath(dimension);
        this.dataStorage = new DimensionDataStorage(dimensionPath == null ? new File("data") : dimensionPath.resolve("data").toFile(), server.registryAccess());
        this.structureManager = new StructureManager(this);
        this.structureTemplateManager = TEMPLATES;
        this.entityManager = new PersistentEntitySectionManager<>(Entity.class, new EntityCallbacks());
        this.biomeManager = new BiomeManager(this::getNoiseBiomeAt, biomeZoomSeed);
        this.chunkSource = new ServerChunkCache(this, dimensionPath == null ? null : dimensionPath.resolve("chunks"), levelStem.generator(), dataStorage);
    }

    private Holder<Biome> getNoiseBiomeAt(int x, int y, int z) {
        Holder<Biome> biome = getChunk(x >> 2, z >> 2).getNoiseBiome(x, y, z);
        return biome != null ? biome : getUncachedNoiseBiome(x, y, z);
    }

    // ---- identity and services ------------------------------------------------------------------

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override
    public ServerLevelData getLevelData() { return serverLevelData; }

    @Override
    public long getSeed() { return seed; }

    @Override
    public int getSeaLevel() { return chunkSource.getGenerator().getSeaLevel(); }

    @Override
    public RecipeManager getRecipeManager() { return server.getRecipeManager(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public StructureManager structureManager() { return structureManager; }

    public StructureTemplateManager getStructureManager() { return structureTemplateManager; }

    public PoiManager getPoiManager() { return poiManager; }

    public BiomeManager getBiomeManager() { return biomeManager; }

    public RandomSequences getRandomSequences() { return randomSequences; }

    public net.minecraft.util.RandomSource getRandomSequence(net.minecraft.resources.ResourceLocation id) { return randomSequences.get(id); }

    /**
     * Always false, where the game reports whether the world data is a flat world.
     */
    public boolean isFlat() { return false; }

    @Override
    public Holder<Biome> getUncachedNoiseBiome(int x, int y, int z) {
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(x, y, z, chunkSource.randomState().sampler());
    }

    public void setDayTime(long time) { serverLevelData.setDayTime(time); }

    /**
     * clearTime and weatherTime are ignored; the game also stores them as the clear-weather, rain
     * and thunder times.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        serverLevelData.setRaining(raining);
        serverLevelData.setThundering(thundering);
    }

    // ---- entities -------------------------------------------------------------------------------

    @Override
    protected LevelEntityGetter<Entity> getEntities() { return entityManager.getEntityGetter(); }

    @Nullable
    @Override
    public Entity getEntity(int id) { return getEntities().get(id); }

    @Nullable
    @Override
    public Entity getEntity(UUID id) { return getEntities().get(id); }

    public Iterable<Entity> getAllEntities() { return getEntities().getAll(); }

    @Override
    public List<ServerPlayer> players() { return players; }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer player : players) if (filter.test(player)) list.add(player);
        return list;
    }

    @Nullable
    public ServerPlayer getRandomPlayer() { return players.isEmpty() ? null : players.get(random.nextInt(players.size())); }

    @Override
    public boolean addFreshEntity(Entity entity) { return addEntity(entity); }

    public boolean addWithUUID(Entity entity) { return addEntity(entity); }

    public void addDuringTeleport(Entity entity) { addEntity(entity); }

    public void addNewPlayer(ServerPlayer player) { addPlayer(player); }

    public void addRespawnedPlayer(ServerPlayer player) { addPlayer(player); }

    public void addDuringCommandTeleport(ServerPlayer player) { addPlayer(player); }

    private void addPlayer(ServerPlayer player) {
        Entity existing = getEntity(player.getUUID());
        if (existing != null && existing != player) existing.discard();
        addEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) { player.remove(reason); }

    private boolean addEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        if (!entityManager.addNewEntity(entity)) return false;
        entity.onAddedToLevel();
        return true;
    }

    /** Adds an entity read from a chunk file (EntityJoinLevelEvent with loadedFromDisk = true). */
    public boolean addLoadedEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, true)).isCanceled()) return false;
        if (!entityManager.addNewEntity(entity)) return false;
        entity.onAddedToLevel();
        return true;
    }

    /**
     * Adds the entity alone; the game also adds its passengers and fails if any of their UUIDs is
     * already in the level.
     */
    public boolean tryAddFreshEntityWithPassengers(Entity entity) { return addFreshEntity(entity); }

    public void addFreshEntityWithPassengers(Entity entity) { addFreshEntity(entity); }

    public boolean areEntitiesLoaded(long chunkPos) { return entityManager.areEntitiesLoaded(chunkPos); }

    /**
     * Always true, where the game checks that the position's chunk is entity-ticking.
     */
    public boolean isPositionEntityTicking(BlockPos pos) { return true; }

    /**
     * Sends nothing and counts every player; the game sends packets only to players in range and
     * returns how many got one.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xOffset, double yOffset, double zOffset, double speed) {
        return players.size();
    }

    /**
     * Always true without sending; the game returns false for a player out of range.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y, double z,
                                                             int count, double xOffset, double yOffset, double zOffset, double speed) {
        return true;
    }

    // ---- ticking and saving (host hooks) --------------------------------------------------------

    @Override
    public void scheduleTick(BlockPos pos, net.minecraft.world.level.block.Block block, int delay) {
        blockTicks.add(new ScheduledTick(pos.immutable(), block, getGameTime() + delay));
    }

    /** Host hook: one tick with unlimited time. */
    public void tick() { tick(() -> true); }

    /**
     * The game also advances weather, wakes sleepers and runs raids and custom spawners each tick;
     * none of that happens here.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        if (tickTime) {
            serverLevelData.setGameTime(serverLevelData.getGameTime() + 1L);
            // Day time advances even when the doDaylightCycle game rule is off, unlike the game.
            serverLevelData.setDayTime(serverLevelData.getDayTime() + 1L);
        }
        chunkSource.tick(hasTimeLeft, true);
        // Due ticks fire in scheduling order, with no tick priority as the game uses.
        for (ScheduledTick due : List.copyOf(blockTicks)) {
            if (due.due() > getGameTime()) continue;
            blockTicks.remove(due);
            BlockState state = getBlockState(due.pos());
            if (state.is(due.block())) state.tick(this, due.pos(), random);
        }
        entityTickList.forEach(entity -> {
            if (entity.isRemoved()) return;
            Entity vehicle = entity.getVehicle();
            if (vehicle != null) {
                if (!vehicle.isRemoved() && vehicle.getPassengers().contains(entity)) return;
                entity.stopRiding();
            }
            tickNonPassenger(entity);
        });
        tickBlockEntities();
        entityManager.tick();
    }

    public void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) return;
        entity.tick();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        for (Entity passenger : List.copyOf(entity.getPassengers())) tickPassenger(entity, passenger);
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        passenger.setOldPosAndRot();
        passenger.tickCount++;
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(passenger)).isCanceled()) return;
        passenger.rideTick();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(passenger));
        for (Entity next : List.copyOf(passenger.getPassengers())) tickPassenger(passenger, next);
    }

    /** Host hook: saves the level's saved data and chunks (with their blocks, block entities, attachments, structures and
     *  non-player entities). */
    public void save(@Nullable ProgressListener progress, boolean flush, boolean skipSave) {
        // progress is ignored, where the game reports saving progress to it.
        if (skipSave) return;
        chunkSource.save(flush);
        dataStorage.save();
    }

    /**
     * Empty: the game marks the block for sending to clients and updates mob pathfinding.
     */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    @Override
    public String toString() { return "ServerLevel[" + serverLevelData.getLevelName() + "/" + dimension().location() + "]"; }

    final class EntityCallbacks implements LevelCallback<Entity> {
        public void onCreated(Entity entity) {}

        public void onDestroyed(Entity entity) {}

        public void onTickingStart(Entity entity) { entityTickList.add(entity); }

        public void onTickingEnd(Entity entity) { entityTickList.remove(entity); }

        public void onTrackingStart(Entity entity) {
            if (entity instanceof ServerPlayer player && !players.contains(player)) players.add(player);
        }

        public void onTrackingEnd(Entity entity) {
            if (entity instanceof ServerPlayer player) players.remove(player);
            entity.onRemovedFromLevel();
        }

        public void onSectionChange(Entity entity) {}
    }
}
