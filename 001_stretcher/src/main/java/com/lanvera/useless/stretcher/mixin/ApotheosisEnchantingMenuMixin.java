package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisMenuRefresh;

import net.minecraft.world.inventory.EnchantmentMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "dev.shadowsoffire.apotheosis.ench.table.ApothEnchantmentMenu", remap = false)
public abstract class ApotheosisEnchantingMenuMixin implements ApotheosisMenuRefresh {
    /**
     * Hands the menu's enchant slots back to slotsChanged. The cast goes through Object because the
     * compiler sees the mixin type, not the menu.
     */
    @Override
    public void uselessStretcher$refreshStats() {
        ((EnchantmentMenu) (Object) this).slotsChanged(((EnchantmentMenuAccessor) this).uselessStretcher$getEnchantSlots());
    }
}
