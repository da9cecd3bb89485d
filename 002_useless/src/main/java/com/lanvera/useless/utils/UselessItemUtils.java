package com.lanvera.useless.utils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

public final class UselessItemUtils {
    private UselessItemUtils() {
    }

    /** A kill with a capturing tool drops the victim's spawn egg, when it has one. */
    public static void tryCaptureSpawnEgg(LivingEntity killed, ItemStack tool, Player player) {
        if (killed == null || killed.level().isClientSide || tool.isEmpty() || killed instanceof Player) {
            return;
        }
        SpawnEggItem egg = SpawnEggItem.byId(killed.getType());
        if (egg != null) {
            killed.spawnAtLocation(new ItemStack(egg));
        }
    }
}
