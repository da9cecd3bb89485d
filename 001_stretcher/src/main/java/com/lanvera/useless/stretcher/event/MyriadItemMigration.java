/*
 * Passes item stacks through MyriadMoldData.externalize when an item entity joins a server level
 * and when a player's saved data loads, covering both the main inventory and the ender chest; a
 * true result is what triggers writing the change back.
 */
package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.content.mold.MyriadMoldData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "useless_stretcher")
public final class MyriadItemMigration {
    /**
     * HIGHEST priority converts the stack before other listeners of this event see the item.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level
                && event.getEntity() instanceof ItemEntity item
                && MyriadMoldData.externalize(level, item.getItem())) {
            // Hands the same stack back to the entity only when externalize reports a change.
            item.setItem(item.getItem());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void login(PlayerEvent.LoadFromFile event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        migrate(level, event.getEntity().getInventory());
        migrate(level, event.getEntity().getEnderChestInventory());
    }

    private static void migrate(ServerLevel level, Container container) {
        // Checks every slot; setChanged may run once per converted slot, and an empty container
        // does nothing.
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (MyriadMoldData.externalize(level, container.getItem(i))) {
                container.setChanged();
            }
        }
    }
}
