/*
 * Occultism hooks: one reports whether certain block entities are active, and one runs extra job
 * updates for processing spirits. The extra updates are limited by the shared
 * AccelerationExecutionBudget, its deadline and checks on the spirit's state.
 */
package com.lanvera.useless.stretcher.compat;

import com.klikli_dev.occultism.common.blockentity.DimensionalBattlefieldBlockEntity;
import com.klikli_dev.occultism.common.blockentity.DimensionalMineshaftBlockEntity;
import com.klikli_dev.occultism.common.blockentity.GoldenSacrificialBowlBlockEntity;
import com.klikli_dev.occultism.common.entity.job.CrusherJob;
import com.klikli_dev.occultism.common.entity.job.CrystallizerJob;
import com.klikli_dev.occultism.common.entity.job.SmelterJob;
import com.klikli_dev.occultism.common.entity.job.SpiritJob;
import com.klikli_dev.occultism.common.entity.spirit.SpiritEntity;
import com.lanvera.useless.stretcher.content.acceleration.AccelerationExecutionBudget;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;

final class OccultismAccelerationCompat {
    private OccultismAccelerationCompat() {
    }

    /**
     * Null, meaning unknown, for anything but a golden sacrificial bowl. A bowl counts as active
     * only with a current ritual plus both the sacrifice and item-use conditions fulfilled.
     */
    static Boolean knownActivity(BlockEntity target) {
        if (target instanceof GoldenSacrificialBowlBlockEntity bowl) {
            return bowl.getCurrentRitualRecipe() != null && bowl.sacrificeFulfilled() && bowl.itemUseFulfilled();
        }
        return null;
    }

    /**
     * Mineshafts work while miningTime > 0 and battlefields while mobHealth > 0. Otherwise the
     * bowl check decides, with null treated as idle.
     */
    static boolean isWorking(BlockEntity target) {
        if (target instanceof DimensionalMineshaftBlockEntity miner) {
            return miner.miningTime > 0;
        }
        if (target instanceof DimensionalBattlefieldBlockEntity battlefield) {
            return battlefield.mobHealth > 0;
        }
        return Boolean.TRUE.equals(knownActivity(target));
    }

    /**
     * Returns false only when the target is not a spirit in a server level. True means the spirit
     * was handled, even if no extra update ran because it is dead, jobless, not a processor or
     * empty-handed.
     */
    static boolean advanceSpirit(LivingEntity target, int extra) {
        if (!(target instanceof SpiritEntity spirit) || !(spirit.level() instanceof ServerLevel level)) {
            return false;
        }
        if (!spirit.isAlive()) {
            return true;
        }
        if (!spirit.isInitialized()) {
            spirit.init();
        }
        SpiritJob job = spirit.getJob().orElse(null);
        if (job == null) {
            return true;
        }
        // Only crusher, smelter and crystallizer jobs are sped up, and only while the spirit holds
        // an input item.
        boolean processor = job instanceof CrusherJob || job instanceof SmelterJob || job instanceof CrystallizerJob;
        if (!processor || spirit.getMainHandItem().isEmpty()) {
            return true;
        }

        int admitted = AccelerationExecutionBudget.take(level.getServer(), spirit, extra);
        long started = System.nanoTime();
        long deadline = AccelerationExecutionBudget.deadline(level.getServer(), spirit);
        try {
            // Stops early if the spirit dies, its job is swapped, its hand empties or the deadline
            // passes. With 5 admitted runs and the input used up after 2 updates, only 2 run.
            for (int i = 0; i < admitted
                    && spirit.isAlive()
                    && spirit.getJob().orElse(null) == job
                    && !spirit.getMainHandItem().isEmpty()
                    && System.nanoTime() < deadline; i++) {
                job.update();
            }
        } finally {
            // In finally, so the elapsed time is recorded even if job.update throws.
            AccelerationExecutionBudget.recordWork(level.getServer(), spirit, started);
        }
        return true;
    }
}
