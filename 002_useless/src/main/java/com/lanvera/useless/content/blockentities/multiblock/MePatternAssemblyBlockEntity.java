/*
 * Holds up to 36 pattern stacks for a nearby multiblock alloy furnace core and opens a
 * PatternStoreMenu over them. The handler reads the active slot count through getActiveSlots and
 * reports each change to onPatternsChanged. On the server, onPatternsChanged makes every core
 * within the core radius rebuild its AE patterns. A core then collects this store's patterns
 * through getPatternStacks.
 */
package com.lanvera.useless.content.blockentities.multiblock;

import com.lanvera.useless.content.blockentities.RecoverableItemStackHandler;
import com.lanvera.useless.content.menus.PatternStoreMenu;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A pattern store of the multiblock furnace; its patterns are offered through the core.
 */
public class MePatternAssemblyBlockEntity extends BlockEntity implements MenuProvider {
    private final RecoverableItemStackHandler patterns;
    /**
     * Starts at full capacity, and only a saved ActiveSlots value changes it here; the handler
     * clamps it to 0 to 36 when reading.
     */
    private int activeSlots = RecoverableItemStackHandler.CAPACITY;

    public MePatternAssemblyBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ME_PATTERN_ASSEMBLY.get(), pos, state);
        // The handler reads the active count through a method reference, so a new activeSlots
        // value takes effect without rebuilding the handler.
        this.patterns = new RecoverableItemStackHandler(this::getActiveSlots,
                MePatternAssemblyBlockEntity::isAcceptedPattern, this::onPatternsChanged);
    }

    public static boolean isAcceptedPattern(ItemStack stack) {
        return PatternDetailsHelper.isEncodedPattern(stack) || stack.has(UComponents.OMNIVERSAL_PATTERN_DATA.get());
    }

    public RecoverableItemStackHandler getPatterns() {
        return patterns;
    }

    public int getActiveSlots() {
        return activeSlots;
    }

    public List<ItemStack> getPatternStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        // Only active slots are offered, so patterns in slots past the limit stay stored but are
        // not given to the core.
        for (int slot = 0; slot < patterns.getActiveSlots(); slot++) {
            ItemStack stack = patterns.getStackInSlot(slot);
            if (!stack.isEmpty()) stacks.add(stack);
        }
        return stacks;
    }

    private void onPatternsChanged() {
        setChanged();
        // Cores are refreshed only on the server; on the client, only setChanged runs.
        if (level != null && !level.isClientSide) {
            MultiblockAlloyFurnaceCoreBlockEntity.refreshAround(level, worldPosition);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.useless_mod.me_pattern_assembly");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new PatternStoreMenu(containerId, playerInventory, this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Tags without ActiveSlots keep the full capacity of 36.
        if (tag.contains("ActiveSlots")) activeSlots = tag.getInt("ActiveSlots");
        patterns.deserializeNBT(registries, tag.getCompound("Patterns"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("ActiveSlots", activeSlots);
        tag.put("Patterns", patterns.serializeNBT(registries));
    }
}
