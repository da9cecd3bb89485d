// Stand-in for the host game's net.minecraft.world.level.entity.EntityLookup: entities by id and UUID.
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

public class EntityLookup<T extends EntityAccess> {
    private final Map<Integer, T> byId = new LinkedHashMap<>();
    private final Map<UUID, T> byUuid = new HashMap<>();

    public void add(T entity) {
        UUID uuid = entity.getUUID();
        // A duplicate UUID is dropped silently here; the game's lookup logs a warning first.
        if (byUuid.containsKey(uuid)) return;
        byUuid.put(uuid, entity);
        byId.put(entity.getId(), entity);
    }

    public void remove(T entity) {
        byUuid.remove(entity.getUUID());
        byId.remove(entity.getId());
    }

    @Nullable
    public T getEntity(int id) { return byId.get(id); }

    @Nullable
    public T getEntity(UUID id) { return byUuid.get(id); }

    public Iterable<T> getAllEntities() { return new ArrayList<>(byId.values()); }

    public int count() { return byUuid.size(); }
}
