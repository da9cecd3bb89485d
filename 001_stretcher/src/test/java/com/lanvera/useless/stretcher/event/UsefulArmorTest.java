/*
 * Drives the shared host's player through the useful armor set. The game mode changes only after
 * ticks run, a refused setGameMode returns false, and removing a piece restores the mode recorded
 * before the set was complete. A second test flips the recipe config through reflection and posts
 * a datapack sync, so the recipe manager drops or regains the armor recipes.
 */
package com.lanvera.useless.stretcher.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.init.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A full useful-armor set forces creative and refuses other modes; a missing piece gives the old mode back; recipes follow the config. */
class UsefulArmorTest {
    /**
     * Each round runs one server tick, then the queued server tasks, then one client tick, so work
     * the server queued has run before the next assert.
     */
    static void tick(Host host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.server.tickServer(() -> true);
            host.server.runAllTasks();
            host.client.tick();
        }
    }

    @Test
    void theSetForcesCreativeAndTheOldModeComesBack() {
        Host host = Host.shared();
        ServerPlayer player = host.player;
        player.teleportTo(50050.5, 64, 0.5);
        player.setGameMode(GameType.ADVENTURE);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.USEFUL_ARMOR_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.USEFUL_ARMOR_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.USEFUL_ARMOR_LEGGINGS.get()));
        tick(host, 1);
        assertEquals(GameType.ADVENTURE, player.gameMode.getGameModeForPlayer(), "three pieces are not a set");
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.USEFUL_ARMOR_BOOTS.get()));
        tick(host, 1);
        assertEquals(GameType.CREATIVE, player.gameMode.getGameModeForPlayer());

        assertFalse(player.setGameMode(GameType.SURVIVAL), "a switch away from creative is refused while the set is worn");
        assertEquals(GameType.CREATIVE, player.gameMode.getGameModeForPlayer());

        // In the player's inventory menu, slot 8 is the feet armor slot, so quick-moving it sends
        // the boots into the inventory.
        player.inventoryMenu.clicked(8, 0, ClickType.QUICK_MOVE, player); // the boots, shift-clicked off
        tick(host, 1);
        assertEquals(GameType.ADVENTURE, player.gameMode.getGameModeForPlayer(), "the mode from before the set comes back");
        assertTrue(player.setGameMode(GameType.SURVIVAL));
        // Empties the inventory so the reused player carries no armor into later tests.
        player.getInventory().clearContent();
    }

    @SuppressWarnings("unchecked")
    @Test
    void recipesFollowTheConfigOnDatapackSync() throws Exception {
        Host host = Host.shared();
        var manager = host.server.getRecipeManager();
        var helmet = ModItems.USEFUL_ARMOR_HELMET.getId();
        assertTrue(manager.byKey(helmet).isPresent(), "added at server start");
        // The field is fetched by name with setAccessible. Renaming it or changing its type breaks
        // this test at run time, not at compile time.
        var field = StretcherConfig.class.getDeclaredField("USEFUL_ARMOR_RECIPES_ENABLED");
        field.setAccessible(true);
        ModConfigSpec.BooleanValue enabled = (ModConfigSpec.BooleanValue) field.get(null);
        enabled.set(false);
        try {
            // The event carries a null player, as for a sync to all players. Both the helmet and
            // the boots recipes must then be gone.
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(host.server.getPlayerList(), null));
            assertFalse(manager.byKey(helmet).isPresent());
            assertFalse(manager.byKey(ModItems.USEFUL_ARMOR_BOOTS.getId()).isPresent());
        } finally {
            enabled.set(true);
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(host.server.getPlayerList(), null));
        }
        assertTrue(manager.byKey(ModItems.USEFUL_ARMOR_BOOTS.getId()).isPresent());
    }
}
