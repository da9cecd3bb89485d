package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.content.mold.MyriadMoldData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "useless_stretcher")
public final class MyriadItemMigration {
    /**
     * HIGHEST priority, so the stack is externalized before join handlers at lower priorities see
     * the item entity.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level
                && event.getEntity() instanceof ItemEntity item
                && MyriadMoldData.externalize(level, item.m_32055_())) {
            // The stack is set back on the item only when externalize reports a change.
            item.m_32045_(item.m_32055_());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void login(PlayerEvent.LoadFromFile event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Both containers from the saved player are migrated before handlers at lower priorities
        // run.
        migrate(level, event.getEntity().m_150109_());
        migrate(level, event.getEntity().m_36327_());
    }

    private static void migrate(ServerLevel level, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            if (MyriadMoldData.externalize(level, container.m_8020_(i))) {
                // Called only for slots where externalize reports a change. Untouched slots leave
                // the container as it was.
                container.m_6596_();
            }
        }
    }
}
