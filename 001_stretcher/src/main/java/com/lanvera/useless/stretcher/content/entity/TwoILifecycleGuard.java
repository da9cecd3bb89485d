/*
 * Controls, per thread, which entity may change its lifecycle. blocks is true for a server-side
 * TwoIDollEntity that is in its level, not removed, and not the allowed one. Guards are meant for
 * try-with-resources so close always runs.
 */
package com.lanvera.useless.stretcher.content.entity;

import net.minecraft.world.entity.Entity;

// Marks, per thread, the entity whose lifecycle changes are currently permitted; restores the outer one on close.
public final class TwoILifecycleGuard implements AutoCloseable {
    private static final ThreadLocal<Entity> CURRENT = new ThreadLocal<>();
    /**
     * Field initialisers run before the constructor body, so this captures the outer entity before
     * CURRENT is overwritten.
     */
    private final Entity previous = CURRENT.get();
    private TwoILifecycleGuard(Entity entity) { CURRENT.set(entity); }
    public static TwoILifecycleGuard allow(Entity entity) { return new TwoILifecycleGuard(entity); }
    public static boolean allows(Entity entity) { return CURRENT.get() == entity; }
    public static boolean blocks(Object entity) {
        return entity instanceof TwoIDollEntity doll && !doll.level().isClientSide
                && doll.isAddedToLevel() && !doll.isRemoved() && CURRENT.get() != doll;
    }
    @Override public void close() {
        // Outermost close removes the value instead of storing null.
        if (previous == null) CURRENT.remove();
        else CURRENT.set(previous);
    }
}
