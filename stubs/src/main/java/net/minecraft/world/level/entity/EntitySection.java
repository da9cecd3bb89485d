// Stand-in for the host game's net.minecraft.world.level.entity.EntitySection: the entities of one 16^3 section.
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.world.phys.AABB;

/**
 * Has no visibility status, unlike the game's section; entities sit in a plain list.
 */
public class EntitySection<T extends EntityAccess> {
    private final List<T> storage = new ArrayList<>();

    public void add(T entity) { storage.add(entity); }

    public boolean remove(T entity) { return storage.remove(entity); }

    public void getEntities(AABB area, Consumer<T> output) {
        for (T entity : List.copyOf(storage)) if (entity.getBoundingBox().intersects(area)) output.accept(entity);
    }

    public boolean isEmpty() { return storage.isEmpty(); }

    public Stream<T> getEntities() { return List.copyOf(storage).stream(); }

    public int size() { return storage.size(); }
}
