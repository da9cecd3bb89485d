/*
 * Sends machine-acceleration queries to the Occultism or RFTools Builder helpers, but only when
 * that mod is loaded. Otherwise each method returns a neutral answer: null, false or null.
 */
package com.lanvera.useless.stretcher.compat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.neoforged.fml.ModList;

public final class MachineAccelerationCompat {
    /**
     * Read once at class load; the helper classes are called only behind these flags.
     */
    private static final boolean OCCULTISM = ModList.get().isLoaded("occultism");
    private static final boolean RFTOOLS = ModList.get().isLoaded("rftoolsbuilder");

    private MachineAccelerationCompat() {
    }

    /**
     * Null means no opinion. TRUE or FALSE comes from the Occultism check.
     */
    public static Boolean knownActivity(BlockEntity target) {
        return OCCULTISM ? OccultismAccelerationCompat.knownActivity(target) : null;
    }

    public static boolean isWorking(BlockEntity target) {
        return OCCULTISM && OccultismAccelerationCompat.isWorking(target)
                || RFTOOLS && RftoolsBuilderAccelerationCompat.isWorking(target);
    }

    /**
     * Null when no RFTools builder ticker applies to the target.
     */
    public static BlockEntityTicker<BlockEntity> ticker(BlockEntity target) {
        return RFTOOLS ? RftoolsBuilderAccelerationCompat.ticker(target) : null;
    }

    public static boolean advanceSpirit(LivingEntity target, int extra) {
        return OCCULTISM && OccultismAccelerationCompat.advanceSpirit(target, extra);
    }
}
