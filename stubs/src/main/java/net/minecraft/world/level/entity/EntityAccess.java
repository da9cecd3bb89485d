// Stand-in for the host game's net.minecraft.world.level.entity.EntityAccess: what the entity section storage needs of an entity.
package net.minecraft.world.level.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface EntityAccess {
    int getId();

    UUID getUUID();

    BlockPos blockPosition();

    AABB getBoundingBox();

    void setLevelCallback(EntityInLevelCallback callback);

    void setRemoved(Entity.RemovalReason reason);

    boolean shouldBeSaved();

    boolean isAlwaysTicking();
}
