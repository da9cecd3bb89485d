// Stand-in for the host game's net.minecraft.world.level.entity.EntityInLevelCallback: how an entity reports moves and removal to its level.
package net.minecraft.world.level.entity;

import net.minecraft.world.entity.Entity;

public interface EntityInLevelCallback {
    EntityInLevelCallback NULL = new EntityInLevelCallback() {
        @Override
        public void onMove() {}

        @Override
        public void onRemove(Entity.RemovalReason reason) {}
    };

    void onMove();

    void onRemove(Entity.RemovalReason reason);
}
