// Stand-in for the host game's net.minecraft.client.multiplayer.ClientLevel: only the members this project calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityLookup;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.storage.WritableLevelData;
import net.minecraft.world.phys.AABB;

/** The client's copy of one dimension: its chunks and the entities the server sent, by network id. */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final EntityLookup<Entity> entities = new EntityLookup<>();
    private final LevelEntityGetter<Entity> entityGetter = new LevelEntityGetter<>() {
        @Override public Entity get(int id) { return entities.getEntity(id); }

        @Override public Entity get(UUID id) { return entities.getEntity(id); }

        @Override public Iterable<Entity> getAll() { return entities.getAllEntities(); }

        @Override
        public void get(AABB area, Consumer<Entity> output) {
            for (Entity entity : entities.getAllEntities()) if (entity.getBoundingBox().intersects(area)) output.accept(entity);
        }
    };

    /**
     * Host constructor (the game's also takes view distances, a profiler and the level renderer). The level
     * data may be the server level's own, so time and weather read the same.
     */
    public ClientLevel(ClientPacketListener connection, WritableLevelData levelData, ResourceKey<Level> dimension,
                       RegistryAccess registryAccess, Holder<DimensionType> dimensionType, boolean isDebug, long biomeZoomSeed) {
        super(levelData, dimension, registryAccess, dimensionType, () -> null, true, isDebug, biomeZoomSeed, 1000000);
        this.connection = connection;
    }

    /** Adds (or replaces, by id) an entity sent by the server. */
    public void addEntity(Entity entity) {
        removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
        entities.add(entity);
    }

    public void removeEntity(int entityId, Entity.RemovalReason reason) {
        Entity entity = getEntity(entityId);
        if (entity != null) {
            entity.setRemoved(reason);
            entities.remove(entity);
        }
    }

    @Override
    public Entity getEntity(int id) { return entities.getEntity(id); }

    @Override
    protected LevelEntityGetter<Entity> getEntities() { return entityGetter; }

    public Iterable<Entity> entitiesForRendering() { return entities.getAllEntities(); }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities.getAllEntities()) if (entity instanceof AbstractClientPlayer player) players.add(player);
        return players;
    }

    @Override
    public RecipeManager getRecipeManager() { return connection.getRecipeManager(); }

    @Override
    public ClientChunkCache getChunkSource() { return chunkSource; }

    public ClientPacketListener getConnection() { return connection; }
}
