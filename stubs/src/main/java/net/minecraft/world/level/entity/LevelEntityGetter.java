// Stand-in for the host game's net.minecraft.world.level.entity.LevelEntityGetter: look-ups over a level's entities.
package net.minecraft.world.level.entity;

import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.world.phys.AABB;

public interface LevelEntityGetter<T extends EntityAccess> {
    @Nullable
    T get(int id);

    @Nullable
    T get(UUID id);

    Iterable<T> getAll();

    void get(AABB area, Consumer<T> output);
}
