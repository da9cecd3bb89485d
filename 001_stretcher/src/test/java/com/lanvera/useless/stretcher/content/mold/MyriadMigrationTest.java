/*
 * Tests that stretchers still carrying a "myriad_patterns" list in their custom data are moved
 * into the level's pattern store. legacy builds such a stack from saved pattern stacks, and
 * assertMigrated checks that the inline list is gone, a pattern reference is set and the store
 * holds the expected count under it. One test covers three points: an open menu, an item entity
 * joining the level, and a player being loaded.
 */
package com.lanvera.useless.stretcher.content.mold;

import static com.lanvera.useless.stretcher.content.ae.PatternFixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lanvera.useless.init.ModBlocks;
import com.lanvera.useless.stretcher.init.ModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Stretchers that still carry their patterns inline move them into the level's store. */
class MyriadMigrationTest {
    /**
     * Each pattern is saved into the list, so duplicates stay as separate entries.
     */
    private static ItemStack legacy(ServerLevel level, ItemStack... patterns) {
        ItemStack stack = new ItemStack(ModItems.USELESS_STRETCHER.get());
        ListTag inline = new ListTag();
        for (ItemStack pattern : patterns) inline.add(pattern.save(level.registryAccess()));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put("myriad_patterns", inline));
        return stack;
    }

    /**
     * The count is checked in the store under the stack's reference, not on the stack.
     */
    private static void assertMigrated(ServerLevel level, ItemStack stack, int patterns) {
        assertFalse(MyriadMoldData.isLegacyInline(stack), "inline list removed");
        UUID ref = MyriadMoldData.readPatternRef(stack);
        assertNotNull(ref);
        assertEquals(patterns, MyriadPatternStore.get(level).patterns(ref).size());
    }

    @Test
    void legacyStretchersMigrateInMenusDroppedItemsAndOnPlayerLoad() {
        ServerLevel level = readyLevel();
        Host host = Host.shared();
        ItemStack pattern = pattern(level, "useful_ingot");

        // An open menu migrates the stacks it shows before syncing them.
        host.player.getInventory().setItem(35, legacy(level, pattern, pattern));
        BlockPos pos = new BlockPos(60040, 64, 0);
        place(level, pos, ModBlocks.ADVANCED_ALLOY_FURNACE.get());
        open(host.player, pos);
        assertMigrated(level, host.player.getInventory().getItem(35), 2);
        host.player.closeContainer();

        // A dropped legacy stretcher migrates when its item entity joins the level.
        ItemEntity item = new ItemEntity(level, 60040.5, 65, 3.5, legacy(level, pattern));
        // addFreshEntity must succeed for the join to happen and migrate the stack.
        assertTrue(level.addFreshEntity(item));
        assertMigrated(level, item.getItem(), 1);
        item.discard();

        // A saved player's inventory migrates when the player is loaded.
        host.player.getInventory().setItem(35, ItemStack.EMPTY);
        host.player.getEnderChestInventory().setItem(0, legacy(level, pattern, pattern, pattern));
        host.player.getInventory().setItem(34, legacy(level, pattern));
        // Logging out and in again loads the player's saved inventory and ender chest.
        host.logout();
        host.login();
        assertMigrated(level, host.player.getInventory().getItem(34), 1);
        assertMigrated(level, host.player.getEnderChestInventory().getItem(0), 3);
        // Slots are emptied so later tests on the shared player start without these stacks.
        host.player.getInventory().setItem(34, ItemStack.EMPTY);
        host.player.getEnderChestInventory().setItem(0, ItemStack.EMPTY);
    }
}
