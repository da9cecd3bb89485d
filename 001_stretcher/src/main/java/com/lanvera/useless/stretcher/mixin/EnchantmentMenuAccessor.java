/*
 * Exposes the enchantment menu's private enchantSlots container, which holds its item and lapis
 * slots, through a mixin accessor.
 */
package com.lanvera.useless.stretcher.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.EnchantmentMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EnchantmentMenu.class)
public interface EnchantmentMenuAccessor {
    @Accessor("enchantSlots")
    Container uselessStretcher$getEnchantSlots();
}
