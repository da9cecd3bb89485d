/*
 * Runs the multiblock alloy furnace core. It gathers patterns from every pattern assembly in the
 * cube around it for its AE manager and accepts one task at a time with a multiplier. After the
 * recipe's process time, it puts the scaled outputs into a nine-slot output inventory. Members use
 * refreshAround and find, with the same radius, to reach the core. A running task is saved as a
 * recipe id plus a fingerprint and is resolved against the catalog on the first server tick after
 * loading, keeping its saved progress and multiplier.
 */
package com.lanvera.useless.content.blockentities.multiblock;

import com.lanvera.useless.content.machines.advanced_alloy_furnace.ae.AdvancedAlloyFurnaceAeManager;
import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeIdentity;
import com.lanvera.useless.init.ModBlockEntities;

import appeng.api.networking.IGrid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The core of the multiblock alloy furnace. Pattern assemblies and passive hatches within
 * {@link #RADIUS} blocks belong to it; it runs one task at a time and keeps the results in its
 * output inventory.
 */
public class MultiblockAlloyFurnaceCoreBlockEntity extends BlockEntity {
    /**
     * A radius of 2 gives a 5 by 5 by 5 cube of 125 positions, which each scan below checks.
     */
    public static final int RADIUS = 2;

    private final AdvancedAlloyFurnaceAeManager aeManager = new AdvancedAlloyFurnaceAeManager(this, this::getPatternStacks);
    private final ItemStackHandler molds = new ItemStackHandler(4);
    private final ItemStackHandler output = new ItemStackHandler(9);
    private AdvancedAlloyFurnaceRecipe task;
    /** A task read from disk, resolved against the catalog on the next tick. */
    private AlloyFurnaceRecipeIdentity savedTask;
    private int taskMultiplier;
    private int progress;

    public MultiblockAlloyFurnaceCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MULTIBLOCK_ALLOY_FURNACE_CORE.get(), pos, state);
    }

    /** Tells every core near a changed member to rebuild its patterns. */
    public static void refreshAround(Level level, BlockPos pos) {
        // The same cube is scanned around the changed member, so every core within 2 blocks on
        // each axis is reached, matching the cube in which a core looks for assemblies.
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-RADIUS, -RADIUS, -RADIUS), pos.offset(RADIUS, RADIUS, RADIUS))) {
            if (level.getBlockEntity(near) instanceof MultiblockAlloyFurnaceCoreBlockEntity core) {
                core.aeManager.updatePatterns();
            }
        }
    }

    /** The core nearest to pos within RADIUS, or null. */
    public static MultiblockAlloyFurnaceCoreBlockEntity find(Level level, BlockPos pos) {
        MultiblockAlloyFurnaceCoreBlockEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-RADIUS, -RADIUS, -RADIUS), pos.offset(RADIUS, RADIUS, RADIUS))) {
            // Squared distance is compared strictly, so the nearest core wins, and among equally
            // near cores the first in scan order is kept.
            if (level.getBlockEntity(near) instanceof MultiblockAlloyFurnaceCoreBlockEntity core && near.distSqr(pos) < bestDistance) {
                best = core;
                bestDistance = near.distSqr(pos);
            }
        }
        return best;
    }

    /** The patterns of every assembly in range, in block order. */
    public Iterable<ItemStack> getPatternStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        if (level == null) return stacks;
        // Assemblies are read in betweenClosed order, and each one gives only its active,
        // non-empty slots.
        for (BlockPos near : BlockPos.betweenClosed(worldPosition.offset(-RADIUS, -RADIUS, -RADIUS), worldPosition.offset(RADIUS, RADIUS, RADIUS))) {
            if (level.getBlockEntity(near) instanceof MePatternAssemblyBlockEntity assembly) {
                stacks.addAll(assembly.getPatternStacks());
            }
        }
        return stacks;
    }

    public AdvancedAlloyFurnaceAeManager getAeManager() {
        return aeManager;
    }

    public IGrid getAeGrid() {
        return aeManager.getGrid();
    }

    public ItemStackHandler getMolds() {
        return molds;
    }

    public ItemStackHandler getOutput() {
        return output;
    }

    /** The recipe is still in the catalog, and each mold it needs sits in the mold slots. */
    public boolean isTaskRecipeAvailable(AdvancedAlloyFurnaceRecipe recipe) {
        if (recipe == null || level == null || recipe.id() == null) return false;
        // The lookup uses the identity built from the id and the recipe itself; if the catalog has
        // no match, the recipe is unavailable.
        if (AlloyFurnaceRecipeCatalog.find(level, AlloyFurnaceRecipeIdentity.of(recipe.id(), recipe)) == null) return false;
        for (Ingredient mold : recipe.molds()) {
            boolean found = false;
            // Molds are only tested against the four mold slots; neither this method nor
            // serverTick takes them.
            for (int slot = 0; slot < molds.getSlots() && !found; slot++) {
                found = mold.test(molds.getStackInSlot(slot));
            }
            if (!found) return false;
        }
        return true;
    }

    public boolean canAcceptTask() {
        return task == null;
    }

    /** Starts a task whose inputs were already taken; false when busy. */
    public boolean submitTask(AdvancedAlloyFurnaceRecipe recipe, int multiplier) {
        // Only the busy state and a positive multiplier are checked here; recipe and mold
        // availability are not.
        if (task != null || multiplier <= 0) return false;
        task = recipe;
        taskMultiplier = multiplier;
        progress = 0;
        setChanged();
        return true;
    }

    public void serverTick() {
        // A saved identity is resolved once the level is set. If the catalog no longer holds it,
        // the task is dropped; either way the identity is cleared.
        if (task == null && savedTask != null && level != null) {
            AlloyFurnaceRecipeCatalog.Entry entry = AlloyFurnaceRecipeCatalog.find(level, savedTask);
            task = entry == null ? null : entry.recipe();
            savedTask = null;
        }
        if (task == null) return;
        // Progress counts up before the check, so with processTime 200 the results are ready on
        // the 200th tick.
        if (++progress < task.processTime()) return;
        // When blocked, progress is pinned at processTime so it stops growing, and each later tick
        // pushes it past the limit and retries the fit.
        if (!outputsFit(task, taskMultiplier)) {
            // Results that do not fit wait in the core until there is room.
            progress = task.processTime();
            return;
        }
        for (ItemStack result : task.outputs()) {
            // Each output is scaled by the multiplier, so a result of 2 with a multiplier of 3
            // inserts 6.
            ItemHandlerHelper.insertItemStacked(output, result.copyWithCount(result.getCount() * taskMultiplier), false);
        }
        task = null;
        progress = 0;
        setChanged();
    }

    private boolean outputsFit(AdvancedAlloyFurnaceRecipe recipe, int multiplier) {
        // A copy of all nine output slots takes the scaled results in turn, so they must all fit
        // together before the real inventory is touched.
        ItemStackHandler copy = new ItemStackHandler(output.getSlots());
        for (int slot = 0; slot < output.getSlots(); slot++) {
            copy.setStackInSlot(slot, output.getStackInSlot(slot).copy());
        }
        for (ItemStack result : recipe.outputs()) {
            if (!ItemHandlerHelper.insertItemStacked(copy, result.copyWithCount(result.getCount() * multiplier), false).isEmpty()) return false;
        }
        return true;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        molds.deserializeNBT(registries, tag.getCompound("Molds"));
        output.deserializeNBT(registries, tag.getCompound("Output"));
        progress = tag.getInt("Progress");
        taskMultiplier = tag.getInt("Multiplier");
        // The task itself is not rebuilt here; its identity waits in savedTask until serverTick
        // can look it up in the catalog with the level.
        task = null;
        savedTask = tag.contains("TaskRecipe")
                ? new AlloyFurnaceRecipeIdentity(net.minecraft.resources.ResourceLocation.parse(tag.getString("TaskRecipe")), tag.getString("TaskFingerprint"))
                : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Molds", molds.serializeNBT(registries));
        tag.put("Output", output.serializeNBT(registries));
        tag.putInt("Progress", progress);
        tag.putInt("Multiplier", taskMultiplier);
        // A task not yet resolved since loading is written again from savedTask, so it survives a
        // save that happens before the first tick.
        AlloyFurnaceRecipeIdentity identity = task != null && task.id() != null ? AlloyFurnaceRecipeIdentity.of(task.id(), task) : savedTask;
        if (identity != null) {
            tag.putString("TaskRecipe", identity.recipeId().toString());
            tag.putString("TaskFingerprint", identity.fingerprint());
        }
    }
}
