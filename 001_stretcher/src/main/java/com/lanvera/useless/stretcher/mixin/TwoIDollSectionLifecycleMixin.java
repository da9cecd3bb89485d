/*
 * Wraps the section callback's move and removal handlers. A TwoIDollEntity runs the vanilla
 * handler inside a TwoILifecycleGuard.allow scope, and any other entity runs it unchanged. The
 * scope pairs with the blocks checks in the section and tick-list guard mixins. Try-with-resources
 * closes it even when the vanilla call throws.
 */
package com.lanvera.useless.stretcher.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;
import com.lanvera.useless.stretcher.content.entity.TwoILifecycleGuard;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityAccess;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Runs the vanilla section callbacks for a doll inside an allowed lifecycle scope, and drops
 * removals the doll refuses.
 */
@Mixin(targets = "net.minecraft.world.level.entity.PersistentEntitySectionManager$Callback")
public abstract class TwoIDollSectionLifecycleMixin {
    /**
     * The entity this callback tracks, shadowed from the vanilla class and final, so each handler
     * tests the same object.
     */
    @Shadow @Final private EntityAccess entity;

    @WrapMethod(method = "onMove")
    private void vanillaSectionMove(final Operation<Void> original) {
        if (this.entity instanceof TwoIDollEntity doll) {
            try (TwoILifecycleGuard ignored = TwoILifecycleGuard.allow(doll)) {
                original.call();
            }
        } else {
            original.call();
        }
    }

    @WrapMethod(method = "onRemove")
    private void vanillaRemoval(final Entity.RemovalReason reason, final Operation<Void> original) {
        if (this.entity instanceof TwoIDollEntity doll) {
            // Returning without calling original skips all vanilla removal work, so the doll keeps
            // its section and callback for this reason.
            if (doll.blocksDestructiveRemoval(reason)) return;
            try (TwoILifecycleGuard ignored = TwoILifecycleGuard.allow(doll)) {
                original.call(reason);
            }
        } else {
            original.call(reason);
        }
    }
}
