/*
 * Adds per-table bonuses kept in world data to the enchanting stats Apotheosis computes for a
 * table position. The injected callback runs after gatherStats returns, looks up the boost stored
 * for that position, and replaces the returned TableStats with one whose eterna, quanta, arcana
 * and clues are raised by it, while rectification, blacklist and treasure stay as gathered.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisTableData;

import dev.shadowsoffire.apotheosis.ench.table.ApothEnchantmentMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = ApothEnchantmentMenu.class, remap = false)
public abstract class ApotheosisEnchantingStatsMixin {
    /**
     * require = 1 makes mixin application fail if this gatherStats descriptor cannot be matched,
     * so the boost is never silently dropped.
     */
    @Inject(
            method = "gatherStats(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;I)Ldev/shadowsoffire/apotheosis/ench/table/ApothEnchantmentMenu$TableStats;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 1
    )
    private static void uselessStretcher$addMarkedTableStats(
            Level level,
            BlockPos pos,
            int tableLevel,
            CallbackInfoReturnable<ApothEnchantmentMenu.TableStats> callback
    ) {
        uselessStretcher$boostMarkedTable(level, pos, callback);
    }

    private static void uselessStretcher$boostMarkedTable(
            Level level,
            BlockPos pos,
            CallbackInfoReturnable<ApothEnchantmentMenu.TableStats> callback
    ) {
        // The stored data is looked up through a ServerLevel, so client-side calls keep the
        // gathered stats, as do calls made while the compat option is off.
        if (!StretcherConfig.enableApotheosisCompat()
                || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        ApotheosisTableData.Boost bonus = ApotheosisTableData.get(serverLevel, pos);
        if (bonus.equals(ApotheosisTableData.Boost.ZERO)) {
            return;
        }

        var current = callback.getReturnValue();
        // For example, gathered eterna 10 with a stored eterna bonus of 5 returns eterna 15.
        callback.setReturnValue(new ApothEnchantmentMenu.TableStats(
                current.eterna() + bonus.eterna(),
                current.quanta() + bonus.quanta(),
                current.arcana() + bonus.arcana(),
                current.rectification(),
                current.clues() + bonus.clues(),
                current.blacklist(),
                current.treasure()
        ));
    }
}
