/*
 * Adapts an alloy furnace recipe to AE's pattern interface. The constructor converts the recipe
 * once into AE inputs and outputs. Afterwards the object only hands out copies of the input array
 * and the fixed output list. Identity rests on the definition key alone, so a set such as the AE
 * manager's LinkedHashSet treats two decodes of the same pattern stack as one.
 */
package com.lanvera.useless.content.machines.advanced_alloy_furnace.ae;

import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;
import com.lanvera.useless.content.recipe.CountedIngredient;
import com.lanvera.useless.core.component.OmniversalPatternData;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * An AE processing pattern backed by an alloy furnace recipe. Each counted ingredient is one
 * input whose possible stacks are the ingredient's items; each fluid is one input of its amount.
 */
public final class OmniversalPatternDetails implements IPatternDetails {
    private final AEItemKey definition;
    private final AdvancedAlloyFurnaceRecipe recipe;
    private final OmniversalPatternData data;
    /**
     * Built once in the constructor; getInputs returns a clone of this array.
     */
    private final IInput[] inputs;
    private final List<GenericStack> outputs;

    public OmniversalPatternDetails(AEItemKey definition, AdvancedAlloyFurnaceRecipe recipe, OmniversalPatternData data) {
        this.definition = definition;
        this.recipe = recipe;
        this.data = data;
        List<IInput> in = new ArrayList<>();
        for (CountedIngredient ingredient : recipe.inputs()) {
            List<GenericStack> possible = new ArrayList<>();
            // Each accepted item becomes a possible stack of amount 1, and the ingredient count
            // becomes the multiplier. For example, an ingredient of 4 accepting two items gives
            // two possibles with multiplier 4, so 4 of either satisfies it.
            for (ItemStack stack : ingredient.ingredient().getItems()) {
                AEItemKey key = AEItemKey.of(stack);
                if (key != null) possible.add(new GenericStack(key, 1L));
            }
            // An ingredient none of whose items yields a key is dropped, leaving the pattern with
            // fewer inputs than the recipe.
            if (!possible.isEmpty()) in.add(new Input(possible.toArray(GenericStack[]::new), ingredient.count()));
        }
        for (FluidStack fluid : recipe.inputFluids()) {
            AEFluidKey key = AEFluidKey.of(fluid);
            // Fluids work the other way round: one possible carrying the full amount, with a
            // multiplier of 1.
            if (key != null) in.add(new Input(new GenericStack[]{new GenericStack(key, fluid.getAmount())}, 1L));
        }
        this.inputs = in.toArray(IInput[]::new);
        List<GenericStack> out = new ArrayList<>();
        // Item outputs come first with their stack counts, then fluid outputs.
        for (ItemStack stack : recipe.outputs()) {
            AEItemKey key = AEItemKey.of(stack);
            if (key != null) out.add(new GenericStack(key, stack.getCount()));
        }
        for (FluidStack fluid : recipe.outputFluids()) {
            AEFluidKey key = AEFluidKey.of(fluid);
            if (key != null) out.add(new GenericStack(key, fluid.getAmount()));
        }
        // Unmodifiable, so getOutputs can return it directly.
        this.outputs = List.copyOf(out);
    }

    public AdvancedAlloyFurnaceRecipe recipe() {
        return recipe;
    }

    public OmniversalPatternData data() {
        return data;
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        return inputs.clone();
    }

    @Override
    public List<GenericStack> getOutputs() {
        return outputs;
    }

    @Override
    public boolean equals(Object other) {
        // Recipe and data take no part, so two details with the same definition key are equal.
        return other instanceof OmniversalPatternDetails details && details.definition.equals(definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    private record Input(GenericStack[] possible, long multiplier) implements IInput {
        @Override
        public GenericStack[] getPossibleInputs() {
            return possible.clone();
        }

        @Override
        public long getMultiplier() {
            return multiplier;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            for (GenericStack stack : possible) {
                if (stack.what().equals(input)) return true;
            }
            return false;
        }

        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }
}
