/*
 * Exposes LivingEntity's private static DATA_HEALTH_ID synced-data key through a static accessor
 * that Mixin implements.
 */
package com.lanvera.useless.stretcher.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingHealthDataAccessor {

        @Accessor("DATA_HEALTH_ID")
        static EntityDataAccessor<Float>
        uselessStretcher$healthKey() {
                // This body runs only if the accessor was not applied.
                throw new AssertionError("mixin accessor");
        }
}
