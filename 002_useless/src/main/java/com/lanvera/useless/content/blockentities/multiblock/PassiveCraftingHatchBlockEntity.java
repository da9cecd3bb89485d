/*
 * Drives a hatch of the alloy furnace multiblock that holds omniversal patterns and turns them
 * into core tasks without an AE crafting request. serverTick runs once every INTERVAL ticks. It
 * finds the core through getController, takes that core's AE grid, and walks the pattern slots in
 * order. The first pattern whose recipe the core can run, and whose inputs
 * PassivePatternInputTransaction can pull from grid storage, becomes one submitted task. Each slot
 * has its own multiplier, saved and loaded next to the patterns, and createMenu exposes the slots
 * through PatternStoreMenu.
 */
package com.lanvera.useless.content.blockentities.multiblock;

import com.lanvera.useless.content.blockentities.RecoverableItemStackHandler;
import com.lanvera.useless.content.machines.advanced_alloy_furnace.ae.AdvancedAlloyFurnacePatternResolver;
import com.lanvera.useless.content.machines.advanced_alloy_furnace.ae.OmniversalPatternDetails;
import com.lanvera.useless.content.machines.advanced_alloy_furnace.ae.PassivePatternInputTransaction;
import com.lanvera.useless.content.menus.PatternStoreMenu;
import com.lanvera.useless.core.component.UComponents;
import com.lanvera.useless.init.ModBlockEntities;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Runs its patterns on its own: every few ticks, the first pattern whose inputs the grid holds
 * has them taken and is handed to the core as a task.
 */
public class PassiveCraftingHatchBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Number of pattern slots and the length of the multiplier array; getSlotMultiplier answers 1
     * for any index outside 0..SLOTS-1.
     */
    public static final int SLOTS = 9;
    /**
     * Ticks between scans. cooldown starts at 0, so the first serverTick call scans at once; after
     * that it is reset to 20 and counts 19, 18, ... down to 0, giving one scan every 20 ticks.
     */
    private static final int INTERVAL = 20;

    private final RecoverableItemStackHandler patterns;
    /**
     * Per-slot factor applied to every input amount and to the submitted task; only the
     * constructor and loadAdditional write it, and both start every entry at 1.
     */
    private final int[] multipliers = new int[SLOTS];
    /**
     * Ticks left until the next scan; not saved, so a reloaded hatch scans on its first tick.
     */
    private int cooldown;

    public PassiveCraftingHatchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PASSIVE_CRAFTING_HATCH.get(), pos, state);
        // The predicate captures nothing, so it compiles to the static lambda$new$0.
        this.patterns = new RecoverableItemStackHandler(this::activeSlots,
                stack -> stack.has(UComponents.OMNIVERSAL_PATTERN_DATA.get()), this::setChanged);
        Arrays.fill(multipliers, 1);
    }

    /**
     * Supplies the handler's active slot count, which serverTick reads back through
     * patterns.getActiveSlots().
     */
    private int activeSlots() {
        return SLOTS;
    }

    public RecoverableItemStackHandler getPatterns() {
        return patterns;
    }

    /**
     * Null while the block entity has no level; otherwise whatever the core's find lookup returns
     * for this position, which may itself be null.
     */
    public MultiblockAlloyFurnaceCoreBlockEntity getController() {
        return level == null ? null : MultiblockAlloyFurnaceCoreBlockEntity.find(level, worldPosition);
    }

    /**
     * Null when either the core or its grid is missing, so serverTick can test a single value.
     */
    public IGrid getAeGrid() {
        MultiblockAlloyFurnaceCoreBlockEntity controller = getController();
        return controller == null ? null : controller.getAeGrid();
    }

    public int getSlotMultiplier(int slot) {
        return slot >= 0 && slot < SLOTS ? multipliers[slot] : 1;
    }

    /**
     * Returns null for an empty stack, before a level is set, and for a stack that decodes to a
     * plain AE pattern rather than an omniversal one, so serverTick skips such slots. The slot
     * index is not used here.
     */
    protected OmniversalPatternDetails decodePattern(int slot, ItemStack stack) {
        if (level == null || stack.isEmpty()) return null;
        IPatternDetails details = AdvancedAlloyFurnacePatternResolver.decode(stack, level);
        return details instanceof OmniversalPatternDetails omniversal ? omniversal : null;
    }

    public void serverTick() {
        // Pre-decrement: from 0 it gives -1, which also falls through to a scan.
        if (--cooldown > 0) return;
        // The reset comes before any check, so a missing core or grid, or a core that cannot take
        // a task, still waits the full interval before the next try.
        cooldown = INTERVAL;
        MultiblockAlloyFurnaceCoreBlockEntity controller = getController();
        IGrid grid = getAeGrid();
        if (controller == null || grid == null || !controller.canAcceptTask()) return;
        IStorageService storage = grid.getStorageService();
        // Lower slots are tried first; a slot wins only if its recipe is available and all its
        // inputs are in storage.
        for (int slot = 0; slot < patterns.getActiveSlots(); slot++) {
            OmniversalPatternDetails pattern = decodePattern(slot, patterns.getStackInSlot(slot));
            if (pattern == null || !controller.isTaskRecipeAvailable(pattern.recipe())) continue;
            // Inputs are taken for the slot's multiplier, e.g. a pattern needing 2 ingots with
            // multiplier 3 pulls 6. The cached inventory serves only as a quick filter, and the
            // callback does nothing here.
            PassivePatternInputTransaction.Result result = PassivePatternInputTransaction.extract(pattern,
                    getSlotMultiplier(slot), level, storage.getInventory(), storage::getCachedInventory,
                    IActionSource.empty(), (key, amount) -> {
                    });
            // At most one task is submitted per scan: the return ends the loop after the first
            // success, and a failed extraction has already put back anything it took.
            if (result.successful()) {
                controller.submitTask(pattern.recipe(), getSlotMultiplier(slot));
                return;
            }
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.useless_mod.passive_crafting_hatch");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new PatternStoreMenu(containerId, playerInventory, this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing "Patterns" tag reads as an empty compound.
        patterns.deserializeNBT(registries, tag.getCompound("Patterns"));
        int[] saved = tag.getIntArray("Multipliers");
        // Reset to 1 first, so a shorter saved array, or an absent one read as empty, leaves the
        // remaining slots at 1. For example, 4 saved values fill slots 0-3 and slots 4-8 stay 1.
        // Values beyond SLOTS are ignored.
        Arrays.fill(multipliers, 1);
        System.arraycopy(saved, 0, multipliers, 0, Math.min(saved.length, SLOTS));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Patterns", patterns.serializeNBT(registries));
        tag.putIntArray("Multipliers", multipliers);
    }
}
