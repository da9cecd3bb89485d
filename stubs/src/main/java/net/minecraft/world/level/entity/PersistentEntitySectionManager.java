// Stand-in for the host game's net.minecraft.world.level.entity.PersistentEntitySectionManager: places entities in sections,
// keeps the visible-entity lookup and drives the level callbacks (chunks are always loaded in the stand-in host).
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class PersistentEntitySectionManager<T extends EntityAccess> implements AutoCloseable {
    final Set<UUID> knownUuids = new HashSet<>();
    final LevelCallback<T> callbacks;
    private final EntityLookup<T> visibleEntityStorage = new EntityLookup<>();
    private final Map<Long, EntitySection<T>> sections = new HashMap<>();
    private final LevelEntityGetter<T> entityGetter;

    /**
     * Takes no entity storage, unlike the game's constructor, so nothing is loaded from or saved
     * to disk.
     */
    public PersistentEntitySectionManager(Class<T> entityClass, LevelCallback<T> callbacks) {
        this.callbacks = callbacks;
        this.entityGetter = new LevelEntityGetter<>() {
            public T get(int id) { return visibleEntityStorage.getEntity(id); }
            public T get(UUID id) { return visibleEntityStorage.getEntity(id); }
            public Iterable<T> getAll() { return visibleEntityStorage.getAllEntities(); }
            public void get(AABB area, Consumer<T> output) {
                for (EntitySection<T> section : new ArrayList<>(sections.values())) section.getEntities(area, output);
            }
        };
    }

    public boolean addNewEntity(T entity) { return addEntity(entity, false); }

    public void addLegacyChunkEntities(java.util.stream.Stream<T> entities) { entities.forEach(e -> addEntity(e, true)); }

    private boolean addEntity(T entity, boolean loaded) {
        // A UUID that is already known is rejected without the warning the game logs.
        if (!knownUuids.add(entity.getUUID())) return false;
        long key = SectionPos.asLong(entity.blockPosition());
        EntitySection<T> section = sections.computeIfAbsent(key, k -> new EntitySection<>());
        section.add(entity);
        entity.setLevelCallback(new Callback(entity, key, section));
        if (!loaded) callbacks.onCreated(entity);
        // Tracking and ticking start at once here; the game starts them only when the entity's
        // chunk status allows it.
        startTracking(entity);
        startTicking(entity);
        return true;
    }

    void startTicking(T entity) { callbacks.onTickingStart(entity); }

    void stopTicking(T entity) { callbacks.onTickingEnd(entity); }

    void startTracking(T entity) {
        visibleEntityStorage.add(entity);
        callbacks.onTrackingStart(entity);
    }

    void stopTracking(T entity) {
        callbacks.onTrackingEnd(entity);
        visibleEntityStorage.remove(entity);
    }

    public LevelEntityGetter<T> getEntityGetter() { return entityGetter; }

    public boolean isLoaded(UUID id) { return knownUuids.contains(id); }

    /**
     * These two always answer true, and tick, autoSave, saveAll and close do nothing; the game's
     * manager checks chunk status and loads, saves and unloads entity chunks.
     */
    public boolean areEntitiesLoaded(long chunkPos) { return true; }

    public boolean canPositionTick(long chunkPos) { return true; }

    public int count() { return visibleEntityStorage.count(); }

    public void tick() {}

    public void autoSave() {}

    public void saveAll() {}

    @Override
    public void close() {}

    private void removeSectionIfEmpty(long key, EntitySection<T> section) {
        if (section.isEmpty()) sections.remove(key, section);
    }

    class Callback implements EntityInLevelCallback {
        private final T entity;
        private long currentSectionKey;
        private EntitySection<T> currentSection;

        Callback(T entity, long sectionKey, EntitySection<T> section) {
            this.entity = entity;
            this.currentSectionKey = sectionKey;
            this.currentSection = section;
        }

        @Override
        public void onMove() {
            long key = SectionPos.asLong(entity.blockPosition());
            if (key != currentSectionKey) {
                currentSection.remove(entity);
                removeSectionIfEmpty(currentSectionKey, currentSection);
                EntitySection<T> next = sections.computeIfAbsent(key, k -> new EntitySection<>());
                next.add(entity);
                currentSection = next;
                currentSectionKey = key;
                callbacks.onSectionChange(entity);
            }
        }

        @Override
        public void onRemove(Entity.RemovalReason reason) {
            currentSection.remove(entity);
            stopTicking(entity);
            stopTracking(entity);
            if (reason.shouldDestroy()) callbacks.onDestroyed(entity);
            knownUuids.remove(entity.getUUID());
            entity.setLevelCallback(EntityInLevelCallback.NULL);
            removeSectionIfEmpty(currentSectionKey, currentSection);
        }
    }
}
