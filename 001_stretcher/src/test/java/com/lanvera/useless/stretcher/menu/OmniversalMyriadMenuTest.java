/*
 * Exercises the stretcher's library menu end to end. Using the item opens the menu on the server,
 * and the client opens the matching screen once its tasks run. Slot clicks must leave the held
 * stretcher in place. Closing writes the slot contents into MyriadPatternStore under a UUID stored
 * on the stack, and reopening reads that library back into the slots.
 */
package com.lanvera.useless.stretcher.menu;

import static com.lanvera.useless.stretcher.content.ae.PatternFixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lanvera.useless.stretcher.content.mold.MyriadMoldData;
import com.lanvera.useless.stretcher.content.mold.MyriadPatternStore;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.screen.OmniversalMyriadScreen;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Right-clicking a stretcher opens the omniversal_myriad menu and its screen; closing saves the library. */
class OmniversalMyriadMenuTest {
    @Test
    void stretcherOpensItsLibraryAndClosingStoresIt() {
        ServerLevel level = readyLevel();
        Host host = Host.shared();
        ServerPlayer player = host.player;
        ItemStack stretcher = new ItemStack(ModItems.USELESS_STRETCHER.get());
        player.getInventory().setItem(player.getInventory().selected, stretcher);

        player.gameMode.useItem(player, level, stretcher, InteractionHand.MAIN_HAND);
        OmniversalMyriadMenu menu = assertInstanceOf(OmniversalMyriadMenu.class, player.containerMenu);
        assertEquals("useless_stretcher:omniversal_myriad", BuiltInRegistries.MENU.getKey(menu.getType()).toString());
        // The open-screen packet reaches the client, which opens the screen registered for the menu type.
        Minecraft.getInstance().runAllTasks();
        assertInstanceOf(OmniversalMyriadScreen.class, Minecraft.getInstance().screen);
        assertTrue(host.client.describeScreen().getFirst().startsWith("Screen OmniversalMyriadScreen"));
        Minecraft.getInstance().setScreen(null);

        menu.getSlot(0).set(pattern(level, "useful_ingot"));
        menu.getSlot(1).set(pattern(level, "advanced_alloy_furnace"));
        // Neither a number-key swap into a library slot nor a pickup takes the held stretcher out of the hand.
        int selected = player.getInventory().selected;
        // Library slots come first, then 27 main inventory slots, then the hotbar, so
        // LIBRARY_SLOTS + 27 + selected is the hotbar slot that holds the stretcher; with selected
        // 0 it is LIBRARY_SLOTS + 27. The SWAP click takes the selected hotbar index as its
        // button.
        menu.clicked(10, selected, ClickType.SWAP, player);
        menu.clicked(OmniversalMyriadMenu.LIBRARY_SLOTS + 27 + selected, 0, ClickType.PICKUP, player);
        assertSame(stretcher, player.getMainHandItem());
        assertTrue(menu.stillValid(player));
        player.closeContainer();
        UUID ref = MyriadMoldData.readPatternRef(stretcher);
        assertNotNull(ref, "a stretcher without a library gets one on close");
        // Patterns were put only into slots 0 and 1, so exactly two are stored under this ref.
        assertEquals(2, MyriadPatternStore.get(level).patterns(ref).size());

        // Reopened, the library fills the slots again.
        player.gameMode.useItem(player, level, stretcher, InteractionHand.MAIN_HAND);
        OmniversalMyriadMenu again = (OmniversalMyriadMenu) player.containerMenu;
        assertFalse(again.getSlot(1).getItem().isEmpty());
        // Slot 2 was never filled, so only the first two slots come back filled.
        assertTrue(again.getSlot(2).getItem().isEmpty());
        player.closeContainer();
        // Clears the hand so the shared player does not keep the stretcher.
        player.getInventory().setItem(player.getInventory().selected, ItemStack.EMPTY);
    }
}
