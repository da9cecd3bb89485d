// Stand-in for the host game's net.minecraft.world.level.entity.EntityTickList: the entities a level ticks.
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.world.entity.Entity;

public class EntityTickList {
    private final Map<Integer, Entity> active = new LinkedHashMap<>();

    public void add(Entity entity) { active.put(entity.getId(), entity); }

    public void remove(Entity entity) { active.remove(entity.getId()); }

    public boolean contains(Entity entity) { return active.containsKey(entity.getId()); }

    /** Iterates over a snapshot, so entities may be added or removed while ticking. */
    public void forEach(Consumer<Entity> action) {
        for (Entity entity : new ArrayList<>(active.values())) action.accept(entity);
    }
}
