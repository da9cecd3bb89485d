/*
 * Setup helpers shared by the pattern-library tests, all using the shared Host server. readyLevel
 * waits for the alloy recipe catalog. pattern turns a catalog entry into an AE2 processing pattern
 * item, and stretcher stores such patterns as a new library and writes its UUID onto a stretcher
 * item. place, open and shiftClick then set up a machine, right-click it as the player and
 * quick-move an inventory slot into the open menu.
 */
package com.lanvera.useless.stretcher.content.ae;

import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.EncodedPatternItem;
import appeng.crafting.pattern.EncodedProcessingPattern;

import com.lanvera.useless.content.machines.advanced_alloy_furnace.ae.AdvancedAlloyFurnacePatternResolver;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.stretcher.content.mold.MyriadMoldData;
import com.lanvera.useless.stretcher.content.mold.MyriadPatternStore;
import com.lanvera.useless.stretcher.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.Host;

/** Shared steps of the pattern-library tests (positions around x = 60000). */
public final class PatternFixtures {
    /**
     * Only static helpers, so no instances are made.
     */
    private PatternFixtures() {
    }

    /** The overworld once the server's budgeted alloy catalog is built. */
    public static ServerLevel readyLevel() {
        Host host = Host.shared();
        ServerLevel level = host.server.overworld();
        // Each round asks the catalog to keep building and then ticks the server once, for at most
        // 400 rounds.
        for (int i = 0; i < 400 && !AlloyFurnaceRecipeCatalog.isReady(level); i++) {
            AlloyFurnaceRecipeCatalog.prewarm(level);
            host.server.tickServer(() -> true);
        }
        // If the catalog is still not ready after 400 rounds, the test fails here, not later with
        // a missing recipe.
        assertTrue(AlloyFurnaceRecipeCatalog.isReady(level));
        return level;
    }

    /** An AE2 processing pattern encoding the base mod's alloy recipe, with its omniversal data. */
    public static ItemStack pattern(ServerLevel level, String recipe) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("useless_mod", recipe);
        // orElseThrow fails at once if the id, for example useless_mod:useful_ingot, is not in the
        // catalog.
        AlloyFurnaceRecipeCatalog.Entry entry = AlloyFurnaceRecipeCatalog.entries(level).stream()
                .filter(e -> e.identity().recipeId().equals(id)).findFirst().orElseThrow();
        // encode attaches the base mod's pattern data to a blank AE2 processing pattern.
        ItemStack pattern = AdvancedAlloyFurnacePatternResolver.encode(new ItemStack(EncodedPatternItem.PROCESSING_PATTERN), entry);
        // The AE2 processing component is then written directly. Each input uses the first item
        // its ingredient matches, with the recipe's count, and each output is the recipe's own
        // stack.
        pattern.set(AEComponents.ENCODED_PROCESSING_PATTERN, new EncodedProcessingPattern(
                entry.recipe().inputs().stream().map(in -> new GenericStack(AEItemKey.of(in.ingredient().getItems()[0]), in.count())).toList(),
                entry.recipe().outputs().stream().map(GenericStack::fromItemStack).toList()));
        return pattern;
    }

    /** A stretcher whose library in the level's store holds the patterns. */
    public static ItemStack stretcher(ServerLevel level, ItemStack... patterns) {
        ItemStack stretcher = new ItemStack(ModItems.USELESS_STRETCHER.get());
        // create stores the list as a new library and returns its UUID, which becomes the
        // stretcher's pattern reference.
        MyriadMoldData.writePatternRef(stretcher, MyriadPatternStore.get(level).create(List.of(patterns)));
        return stretcher;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> T place(ServerLevel level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        // Unchecked cast: if the caller's target type is wrong, the ClassCastException appears at
        // the caller's assignment. A block with no block entity gives null.
        return (T) level.getBlockEntity(pos);
    }

    /** The player walks up to the block and right-clicks it; returns the menu it opened. */
    public static AbstractContainerMenu open(ServerPlayer player, BlockPos pos) {
        // Puts the player 2.5 blocks from the block's centre along z at the block's height, with
        // yaw and pitch 0, before clicking.
        player.teleportTo(player.serverLevel(), pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, 0.0F, 0.0F);
        // Right-clicks the top face with whatever is in the main hand.
        player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // Whatever menu is open afterwards; if the click opened nothing, this is the player's own
        // inventory menu.
        return player.containerMenu;
    }

    /** Shift-click on the menu slot showing this slot of the player's inventory. */
    public static void shiftClick(ServerPlayer player, AbstractContainerMenu menu, int inventorySlot) {
        Inventory inventory = player.getInventory();
        // Finds the menu slot backed by the player's inventory at that index; orElseThrow fails if
        // the menu does not show it.
        int index = menu.slots.stream().filter(s -> s.container == inventory && s.getContainerSlot() == inventorySlot)
                .findFirst().orElseThrow().index;
        // Button 0 with QUICK_MOVE is a shift-click, so the menu decides where the stack goes.
        menu.clicked(index, 0, ClickType.QUICK_MOVE, player);
    }
}
