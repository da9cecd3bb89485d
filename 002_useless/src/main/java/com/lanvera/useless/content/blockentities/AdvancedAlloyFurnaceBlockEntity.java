/*
 * Runs a single-block alloy furnace on the server and exposes its pattern slots to an AE manager.
 * serverTick picks the first catalog recipe that canRun accepts and counts progress up to its
 * process time; finish then consumes the inputs and places the outputs. canRun is checked on every
 * tick, so a recipe that stops fitting loses its progress. The item and pattern inventories are
 * saved under separate keys, but the running recipe and progress are not, so they start over after
 * a reload.
 */
package com.lanvera.useless.content.blockentities;

import com.lanvera.useless.content.machines.advanced_alloy_furnace.ae.AdvancedAlloyFurnaceAeManager;
import com.lanvera.useless.content.menus.AdvancedAlloyFurnaceMenu;
import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.content.recipe.CountedIngredient;
import com.lanvera.useless.core.component.UComponents;
import com.lanvera.useless.init.ModBlockEntities;

import appeng.api.crafting.PatternDetailsHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The single-block alloy furnace: input, mold and output slots, plus a pattern terminal whose
 * patterns it offers to AE.
 */
public class AdvancedAlloyFurnaceBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * These counts fix the slot layout: inputs are 0 to 5, molds are 6 and 7, and outputs are 8 to
     * 11.
     */
    public static final int INPUT_SLOTS = 6;
    public static final int MOLD_SLOTS = 2;
    public static final int OUTPUT_SLOTS = 4;
    public static final int PATTERN_SLOTS = 9;

    /** Inputs first, then molds, then outputs. */
    private final ItemStackHandler inventory = new ItemStackHandler(INPUT_SLOTS + MOLD_SLOTS + OUTPUT_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    /** The pattern terminal. */
    private final ItemStackHandler patternInventory = new ItemStackHandler(PATTERN_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The pattern slots accept only AE encoded patterns or stacks carrying the omniversal
            // pattern component, one per slot.
            return PatternDetailsHelper.isEncodedPattern(stack) || stack.has(UComponents.OMNIVERSAL_PATTERN_DATA.get());
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // Every insert or removal republishes the pattern list to AE through the manager.
            aeManager.updatePatterns();
        }
    };
    /**
     * The manager reads patterns through getPatternStacks, which returns only the non-empty
     * pattern slots.
     */
    private final AdvancedAlloyFurnaceAeManager aeManager = new AdvancedAlloyFurnaceAeManager(this, this::getPatternStacks);
    private AdvancedAlloyFurnaceRecipe current;
    private int progress;

    public AdvancedAlloyFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ADVANCED_ALLOY_FURNACE.get(), pos, state);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public ItemStackHandler getPatternInventory() {
        return patternInventory;
    }

    public AdvancedAlloyFurnaceAeManager getAeManager() {
        return aeManager;
    }

    public int getProgress() {
        return progress;
    }

    public Iterable<ItemStack> getPatternStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < patternInventory.getSlots(); slot++) {
            ItemStack stack = patternInventory.getStackInSlot(slot);
            if (!stack.isEmpty()) stacks.add(stack);
        }
        return stacks;
    }

    public void serverTick() {
        if (level == null) return;
        // The current recipe is rechecked every tick. If a change to inputs, molds or output room
        // stops it from running, a new search starts and progress returns to zero.
        if (current == null || !canRun(current)) {
            current = findRecipe();
            progress = 0;
            if (current == null) return;
        }
        // Progress is incremented before the comparison, so a recipe with processTime 100 finishes
        // on its hundredth running tick.
        if (++progress < current.processTime()) return;
        finish(current);
        progress = 0;
        current = null;
        setChanged();
    }

    private AdvancedAlloyFurnaceRecipe findRecipe() {
        // Catalog order decides which recipe wins when several could run on the same inputs.
        for (AlloyFurnaceRecipeCatalog.Entry entry : AlloyFurnaceRecipeCatalog.entries(level)) {
            if (canRun(entry.recipe())) return entry.recipe();
        }
        return null;
    }

    private boolean canRun(AdvancedAlloyFurnaceRecipe recipe) {
        // Recipes with no item inputs never run; matching is left to the recipe, over the six
        // input slots.
        if (recipe.inputs().isEmpty() || !recipe.matches(new SlotsInput(slots(0, INPUT_SLOTS)), level)) return false;
        for (Ingredient mold : recipe.molds()) {
            // Each mold must match some mold slot; molds are only tested here, and finish never
            // takes them.
            if (slots(INPUT_SLOTS, MOLD_SLOTS).stream().noneMatch(mold::test)) return false;
        }
        // Outputs are trial-inserted one after another into a copy of the four output slots, so
        // all outputs must fit together; any remainder rejects the recipe.
        ItemStackHandler copy = new ItemStackHandler(OUTPUT_SLOTS);
        for (int i = 0; i < OUTPUT_SLOTS; i++) copy.setStackInSlot(i, inventory.getStackInSlot(INPUT_SLOTS + MOLD_SLOTS + i).copy());
        for (ItemStack output : recipe.outputs()) {
            if (!net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(copy, output.copy(), false).isEmpty()) return false;
        }
        return true;
    }

    private void finish(AdvancedAlloyFurnaceRecipe recipe) {
        for (CountedIngredient input : recipe.inputs()) {
            long left = input.count();
            // Each input takes its count from the input slots in order; for a count of 10 with 6
            // in slot 0 and 8 in slot 1, it takes 6 and then 4, leaving 4 in slot 1.
            for (int slot = 0; slot < INPUT_SLOTS && left > 0; slot++) {
                ItemStack stack = inventory.getStackInSlot(slot);
                if (!stack.isEmpty() && input.test(stack)) {
                    int taken = (int) Math.min(left, stack.getCount());
                    inventory.extractItem(slot, taken, false);
                    left -= taken;
                }
            }
        }
        for (ItemStack output : recipe.outputs()) {
            ItemStack left = output.copy();
            // Each output is inserted slot by slot starting at slot 8, and any remainder passes on
            // to the next output slot.
            for (int slot = INPUT_SLOTS + MOLD_SLOTS; slot < inventory.getSlots() && !left.isEmpty(); slot++) {
                left = inventory.insertItem(slot, left, false);
            }
        }
    }

    private List<ItemStack> slots(int from, int count) {
        List<ItemStack> stacks = new ArrayList<>(count);
        for (int slot = from; slot < from + count; slot++) stacks.add(inventory.getStackInSlot(slot));
        return stacks;
    }

    /**
     * Presents the six input stacks as a RecipeInput so that recipe.matches can read them by
     * index.
     */
    private record SlotsInput(List<ItemStack> items) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.useless_mod.advanced_alloy_furnace");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new AdvancedAlloyFurnaceMenu(containerId, playerInventory, this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Publishes the saved patterns to AE when the block entity loads, since otherwise pattern
        // changes reach AE only through onContentsChanged.
        aeManager.updatePatterns();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        patternInventory.deserializeNBT(registries, tag.getCompound("Patterns"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.put("Patterns", patternInventory.serializeNBT(registries));
    }
}
