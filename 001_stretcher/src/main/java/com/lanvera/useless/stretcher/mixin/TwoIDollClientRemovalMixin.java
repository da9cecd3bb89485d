/*
 * Wraps ClientLevel.removeEntity so that, when the id resolves to a doll, the removal runs inside
 * a TwoILifecycleGuard scope that allows it. Removals of anything else, or of ids that are not
 * found, run without a scope.
 */
package com.lanvera.useless.stretcher.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;
import com.lanvera.useless.stretcher.content.entity.TwoILifecycleGuard;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(ClientLevel.class)
public abstract class TwoIDollClientRemovalMixin {

        @Shadow
        public abstract Entity getEntity(int id);

        @WrapMethod(method = "removeEntity")
        private void serverAuthorizedRemoval(
                int entityId,
                Entity.RemovalReason reason,
                Operation<Void> original
        ) {
                // The doll is looked up before the original call runs, while the id still resolves
                // to it.
                if (this.getEntity(entityId) instanceof TwoIDollEntity doll) {
                        // Try-with-resources closes the scope even if the removal throws, so the
                        // allowance cannot outlast this call.
                        try (TwoILifecycleGuard scope = TwoILifecycleGuard.allow(doll)) {
                                original.call(entityId, reason);
                        }
                        // Returning here keeps the original from being called a second time.
                        return;
                }
                original.call(entityId, reason);
        }
}
