/*
 * Stores a radiation-protection flag on the Wondrous Staff item. While Mekanism is loaded, a
 * player holding or carrying a flagged staff has radiation reset to baseline once every 20 ticks.
 * Switching the flag on also clears it at once.
 */
package com.lanvera.useless.stretcher.compat;

import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class StaffRadiationProtection {
    private StaffRadiationProtection() {
    }

    /**
     * Null players are never protected. Both hands are checked first, then each stack in the main
     * inventory list.
     */
    public static boolean enabled(Player player) {
        if (player == null) {
            return false;
        }
        if (enabled(player.getMainHandItem()) || enabled(player.getOffhandItem())) {
            return true;
        }
        for (ItemStack stack : player.getInventory().items) {
            if (enabled(stack)) {
                return true;
            }
        }
        return false;
    }

    private static boolean enabled(ItemStack stack) {
        // A staff without the component counts as switched off.
        return stack.is(ModItems.WONDROUS_STAFF.get())
                && stack.getOrDefault(StretcherComponents.WONDROUS_STAFF_RADIATION_PROTECTION.get(), false);
    }

    public static void configure(ServerPlayer player, boolean offhand, boolean enabled) {
        ItemStack stack = offhand ? player.getOffhandItem() : player.getMainHandItem();
        // Does nothing if the chosen hand does not hold a staff.
        if (!stack.is(ModItems.WONDROUS_STAFF.get())) {
            return;
        }
        stack.set(StretcherComponents.WONDROUS_STAFF_RADIATION_PROTECTION.get(), enabled);
        if (enabled && ModList.get().isLoaded("mekanism")) {
            MekanismRadiationCompat.clear(player);
        }
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Pre event) {
        // Runs on the server in the Pre phase every 20th player tick. The Mekanism check comes
        // before any call into the Mekanism compat class.
        if (event.getEntity() instanceof ServerPlayer player
                && player.tickCount % 20 == 0
                && ModList.get().isLoaded("mekanism")
                && enabled(player)) {
            MekanismRadiationCompat.clear(player);
        }
    }
}
