/*
 * Wraps the entity section manager's stopTicking and stopTracking so that, for a doll, each runs
 * inside a TwoILifecycleGuard allowance. Other entities take the original path with no scope.
 */
package com.lanvera.useless.stretcher.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;
import com.lanvera.useless.stretcher.content.entity.TwoILifecycleGuard;

import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PersistentEntitySectionManager.class)
public abstract class TwoIDollManagerLifecycleMixin {

        /**
         * One wrapper serves both methods because both take a single EntityAccess and return void.
         */
        @WrapMethod(method = { "stopTicking", "stopTracking" })
        private void vanillaVisibilityTransition(EntityAccess entity,
                Operation<Void> original) {
                if (entity instanceof TwoIDollEntity doll) {
                        // Try-with-resources closes the scope even if the call throws, so the
                        // allowance is limited to this one transition.
                        try (TwoILifecycleGuard scope =
                                TwoILifecycleGuard.allow(doll)) {
                                original.call(entity);
                        }
                        return;
                }
                original.call(entity);
        }
}
