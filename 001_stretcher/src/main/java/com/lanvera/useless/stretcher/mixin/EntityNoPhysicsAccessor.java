/*
 * Reads and writes any entity's private noPhysics flag through a mixin accessor; while it is set,
 * the entity moves without block collision.
 */
package com.lanvera.useless.stretcher.mixin;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntityNoPhysicsAccessor {
    @Accessor("noPhysics")
    boolean uselessStretcher$getNoPhysics();

    @Accessor("noPhysics")
    void uselessStretcher$setNoPhysics(boolean noPhysics);
}
