/*
 * Tests a stretcher item whose pattern library lives in the level's MyriadPatternStore, reached
 * through a UUID stored on the item. The library is installed in the base mod's advanced alloy
 * furnace, the ME pattern assembly of the multiblock core and the passive crafting hatch. Setup
 * steps come from PatternFixtures: readyLevel first, then pattern and stretcher to build items,
 * place and open to make and use the machines, and shiftClick to move items. Each test uses its
 * own x position near 60000, and each one that opens a menu closes it at the end so the shared
 * player starts fresh.
 */
package com.lanvera.useless.stretcher.content.ae;

import static com.lanvera.useless.stretcher.content.ae.PatternFixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.ControllerBlockEntity;

import com.lanvera.useless.content.blockentities.AdvancedAlloyFurnaceBlockEntity;
import com.lanvera.useless.content.blockentities.multiblock.MultiblockAlloyFurnaceCoreBlockEntity;
import com.lanvera.useless.content.blockentities.multiblock.PassiveCraftingHatchBlockEntity;
import com.lanvera.useless.content.menus.AdvancedAlloyFurnaceMenu;
import com.lanvera.useless.content.menus.PatternStoreMenu;
import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.core.component.UComponents;
import com.lanvera.useless.init.ModBlocks;
import com.lanvera.useless.stretcher.content.mold.MyriadMoldData;
import com.lanvera.useless.stretcher.content.mold.MyriadPatternStore;
import com.lanvera.useless.stretcher.init.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The stretcher's pattern library installed in the base mod's alloy machines. */
class InstalledStretcherTest {
    @Test
    void shiftMovedStretcherExposesItsLibraryToTheFurnace() {
        ServerLevel level = readyLevel();
        ServerPlayer player = Host.shared().player;
        BlockPos pos = new BlockPos(60000, 64, 0);
        AdvancedAlloyFurnaceBlockEntity furnace = place(level, pos, ModBlocks.ADVANCED_ALLOY_FURNACE.get());
        // The library order is fixed: index 0 is the ingot recipe and index 1 the hatch recipe,
        // which the checks of patterns.get(1) rely on.
        ItemStack stretcher = stretcher(level, pattern(level, "useful_ingot"), pattern(level, "passive_crafting_hatch"));
        UUID ref = MyriadMoldData.readPatternRef(stretcher);
        // Slot 35 of the player's inventory, which shiftClick maps to the matching menu slot.
        player.getInventory().setItem(35, stretcher);

        AdvancedAlloyFurnaceMenu menu = (AdvancedAlloyFurnaceMenu) open(player, pos);
        // A quick move must send the stretcher to pattern slot 0, not to the furnace inputs.
        shiftClick(player, menu, 35);
        assertTrue(player.getInventory().getItem(35).isEmpty(), () -> "not moved: " + furnace.getPatternInventory().getStackInSlot(0));
        assertTrue(InstalledStretcherPatterns.isStretcher(furnace.getPatternInventory().getStackInSlot(0)));

        // Each library pattern is one AE pattern of the furnace; the hatch recipe's byproduct is cut.
        List<IPatternDetails> patterns = furnace.getAeManager().getAvailablePatterns();
        // The furnace's AE patterns must equal the library snapshot item for item and in the same
        // order.
        assertEquals(MyriadPatternStore.get(level).snapshot(ref), patterns.stream().map(IPatternDetails::getDefinition).toList());
        AEItemKey hatch = patterns.get(1).getDefinition();
        // The encoded pattern lists one output and marks only output slot 0, yet the details below
        // still report two outputs. Hiding the byproduct from the pattern does not stop the
        // machine from making it.
        assertEquals(1, hatch.get(AEComponents.ENCODED_PROCESSING_PATTERN).sparseOutputs().size());
        assertEquals(List.of(0), hatch.get(UComponents.OMNIVERSAL_PATTERN_DATA.get()).itemIdOutputSlots());
        assertEquals(2, patterns.get(1).getOutputs().size(), "the machine still makes the byproduct");

        // Editing the library rebuilds the furnace's patterns.
        MyriadPatternStore.get(level).put(ref, List.of(pattern(level, "useful_ingot")));
        assertEquals(1, furnace.getAeManager().getAvailablePatterns().size());
        // Ordinary items still go to the inputs.
        player.getInventory().setItem(35, new ItemStack(Items.CLOCK, 3));
        shiftClick(player, menu, 35);
        // Three clocks land in input slot 0, which shows the stretcher path is taken only for
        // stretchers.
        assertEquals(3, furnace.getInventory().getStackInSlot(0).getCount());
        player.closeContainer();
    }

    @Test
    void assemblyGuardsItsSlotsAndForksTheLibraryPerSlot() {
        ServerLevel level = readyLevel();
        ServerPlayer player = Host.shared().player;
        BlockPos corePos = new BlockPos(60010, 64, 0), assemblyPos = corePos.east();
        MultiblockAlloyFurnaceCoreBlockEntity core = place(level, corePos, ModBlocks.MULTIBLOCK_ALLOY_FURNACE_CORE.get());
        place(level, assemblyPos, ModBlocks.ME_PATTERN_ASSEMBLY.get());
        PatternStoreMenu menu = (PatternStoreMenu) open(player, assemblyPos);

        // Refused: a stretcher with no library, and one whose library this world does not hold.
        ItemStack unbound = new ItemStack(ModItems.USELESS_STRETCHER.get());
        // A fresh stretcher has no pattern reference written.
        assertFalse(menu.getSlot(0).mayPlace(unbound));
        // Now it has a reference, but the store holds no library under that random UUID.
        MyriadMoldData.writePatternRef(unbound, UUID.randomUUID());
        assertFalse(menu.getSlot(0).mayPlace(unbound));

        ItemStack original = stretcher(level, pattern(level, "useful_ingot"), pattern(level, "advanced_alloy_furnace"));
        UUID ref = MyriadMoldData.readPatternRef(original);
        // Two copies carry the same reference, so any later difference in their UUIDs comes from
        // installing them.
        player.getInventory().setItem(34, original.copy());
        player.getInventory().setItem(35, original.copy());
        // Slot 35 is moved first and fills assembly slot 0; slot 34 then fills slot 1.
        shiftClick(player, menu, 35);
        shiftClick(player, menu, 34);
        ItemStack first = menu.getSlot(0).getItem(), second = menu.getSlot(1).getItem();
        UUID a = MyriadMoldData.readPatternRef(first), b = MyriadMoldData.readPatternRef(second);
        assertTrue(InstalledStretcherPatterns.isAssemblySnapshot(first) && InstalledStretcherPatterns.isAssemblySnapshot(second));
        // The three UUIDs (the original and the two installed ones) must all differ, so neither
        // slot shares the original library.
        assertEquals(3, new java.util.HashSet<>(List.of(ref, a, b)).size(), "each slot holds its own fork");
        // Locked: an installed slot takes nothing else.
        assertFalse(menu.getSlot(0).mayPlace(pattern(level, "useful_ingot")));
        // Slot 2 is still empty, so it accepts a pattern.
        assertTrue(menu.getSlot(2).mayPlace(pattern(level, "useful_ingot")));

        assertEquals(2, core.getAeManager().getAvailablePatterns().size());
        // The forks keep their patterns when the original library is emptied.
        MyriadPatternStore.get(level).put(ref, List.of());
        // The forced refresh makes sure the count below is read after the emptied original has
        // been seen.
        core.getAeManager().updatePatterns();
        assertEquals(2, core.getAeManager().getAvailablePatterns().size());
        player.closeContainer();
    }

    @Test
    void passiveHatchRunsTheFirstLibraryPatternTheGridCanFeed() {
        ServerLevel level = readyLevel();
        Host host = Host.shared();
        ServerPlayer player = host.player;
        BlockPos corePos = new BlockPos(60020, 64, 0), hatchPos = corePos.south(2);
        MultiblockAlloyFurnaceCoreBlockEntity core = place(level, corePos, ModBlocks.MULTIBLOCK_ALLOY_FURNACE_CORE.get());
        ControllerBlockEntity controller = place(level, corePos.east(), ControllerBlockEntity.BLOCK);
        PassiveCraftingHatchBlockEntity hatch = place(level, hatchPos, ModBlocks.PASSIVE_CRAFTING_HATCH.get());
        AEItemKey ingot = AEItemKey.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse("useless_mod:useful_ingot")));
        // The grid holds 8 ingots and 1 clock; the second library pattern uses up exactly this
        // stock.
        controller.stored.add(ingot, 8);
        controller.stored.add(AEItemKey.of(Items.CLOCK), 1);

        // The first pattern needs 2 clocks (the grid has 1); the second needs 8 ingots and 1 clock.
        player.getInventory().setItem(35, stretcher(level, pattern(level, "useful_ingot"), pattern(level, "advanced_alloy_furnace")));
        shiftClick(player, open(player, hatchPos), 35);
        assertTrue(InstalledStretcherPatterns.isStretcher(hatch.getPatterns().getStackInSlot(0)));
        player.closeContainer();

        // One tick is enough for the hatch to skip the first pattern, take every ingot and the
        // clock, and start the core.
        host.server.tickServer(() -> true);
        assertEquals(0, controller.stored.get(ingot));
        assertEquals(0, controller.stored.get(AEItemKey.of(Items.CLOCK)));
        // The core is busy with the task, so it refuses another.
        assertFalse(core.canAcceptTask());
        // 200 more ticks, then slot 0 must hold the advanced alloy furnace item.
        for (int i = 0; i < 200; i++) host.server.tickServer(() -> true);
        assertEquals("useless_mod:advanced_alloy_furnace",
                BuiltInRegistries.ITEM.getKey(core.getOutput().getStackInSlot(0).getItem()).toString());
    }

    @Test
    void coreHandsOutNoResultUntilAllOfThemFit() {
        ServerLevel level = readyLevel();
        Host host = Host.shared();
        MultiblockAlloyFurnaceCoreBlockEntity core = place(level, new BlockPos(60030, 64, 0), ModBlocks.MULTIBLOCK_ALLOY_FURNACE_CORE.get());
        // Looks up the catalog recipe whose path is passive_crafting_hatch; orElseThrow fails the
        // test if the catalog lacks it.
        AdvancedAlloyFurnaceRecipe hatchRecipe = AlloyFurnaceRecipeCatalog.entries(level).stream()
                .map(AlloyFurnaceRecipeCatalog.Entry::recipe)
                .filter(recipe -> recipe.id().getPath().equals("passive_crafting_hatch"))
                .findFirst().orElseThrow();
        // The hatch would fit in slot 0, but its ingot byproduct finds no room.
        for (int slot = 1; slot < 9; slot++) core.getOutput().setStackInSlot(slot, new ItemStack(Items.CLOCK, 64));
        // The submit succeeds; output room is only checked when results are handed out.
        assertTrue(core.submitTask(hatchRecipe, 1));
        // Five ticks beyond the recipe's process time, so the work is surely finished.
        for (int i = 0; i < hatchRecipe.processTime() + 5; i++) host.server.tickServer(() -> true);
        assertTrue(core.getOutput().getStackInSlot(0).isEmpty(), () -> "handed out early: " + core.getOutput().getStackInSlot(0));

        // Freeing slot 1 makes room for the byproduct; one tick then hands out both results
        // together, one item each.
        core.getOutput().setStackInSlot(1, ItemStack.EMPTY);
        host.server.tickServer(() -> true);
        assertEquals(1, core.getOutput().getStackInSlot(0).getCount());
        assertEquals(1, core.getOutput().getStackInSlot(1).getCount());
        assertTrue(core.canAcceptTask());
    }
}
