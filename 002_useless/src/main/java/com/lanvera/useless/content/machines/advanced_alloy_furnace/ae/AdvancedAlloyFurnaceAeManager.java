package com.lanvera.useless.content.machines.advanced_alloy_furnace.ae;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The AE side of a furnace: the patterns it offers to the grid, rebuilt from the furnace's
 * pattern stacks whenever they change, and the grid of the AE node it touches.
 */
public final class AdvancedAlloyFurnaceAeManager {
    private final BlockEntity owner;
    private final Supplier<Iterable<ItemStack>> patternStacks;
    private List<IPatternDetails> patterns = List.of();

    public AdvancedAlloyFurnaceAeManager(BlockEntity owner, Supplier<Iterable<ItemStack>> patternStacks) {
        this.owner = owner;
        this.patternStacks = patternStacks;
    }

    /** Decodes every pattern stack again; duplicates and undecodable stacks are dropped. */
    public void updatePatterns() {
        Level level = owner.getLevel();
        if (level == null) {
            patterns = List.of();
            return;
        }
        Set<IPatternDetails> decoded = new LinkedHashSet<>();
        for (ItemStack stack : patternStacks.get()) {
            IPatternDetails details = AdvancedAlloyFurnacePatternResolver.decode(stack, level);
            if (details != null) decoded.add(details);
        }
        patterns = List.copyOf(new ArrayList<>(decoded));
    }

    public List<IPatternDetails> getAvailablePatterns() {
        return patterns;
    }

    /** The grid of an active AE node touching the machine; null when it touches none. */
    public IGrid getGrid() {
        Level level = owner.getLevel();
        if (level == null) return null;
        for (Direction side : Direction.values()) {
            if (level.getBlockEntity(owner.getBlockPos().relative(side)) instanceof IInWorldGridNodeHost host) {
                IGridNode node = host.getGridNode(side.getOpposite());
                if (node != null && node.isActive() && node.getGrid() != null) return node.getGrid();
            }
        }
        return null;
    }
}
