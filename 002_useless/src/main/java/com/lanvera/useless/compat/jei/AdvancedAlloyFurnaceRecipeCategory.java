/*
 * Lays out one alloy furnace recipe for JEI on a 176 by 54 area. setRecipe places item inputs and
 * then fluid inputs left to right along the top row, puts the molds as catalysts on a second row,
 * and places item outputs and then fluid outputs from the right edge leftward. TYPE ties this
 * category to the catalog entries that JEIPlugin registers, hides and shows under it.
 */
package com.lanvera.useless.compat.jei;

import com.lanvera.useless.UselessMod;
import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.content.recipe.CountedIngredient;

import java.util.Arrays;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidStack;

/** Inputs in a row on top, molds below them, outputs on the right. */
public class AdvancedAlloyFurnaceRecipeCategory implements IRecipeCategory<AlloyFurnaceRecipeCatalog.Entry> {
    /**
     * JEIPlugin passes this same object to add, hide and unhide entries, so the category and the
     * plugin must share it.
     */
    public static final RecipeType<AlloyFurnaceRecipeCatalog.Entry> TYPE =
            RecipeType.create(UselessMod.MODID, "advanced_alloy_furnace", AlloyFurnaceRecipeCatalog.Entry.class);

    private static final int WIDTH = 176;
    private static final int HEIGHT = 54;

    @Override
    public RecipeType<AlloyFurnaceRecipeCatalog.Entry> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.useless_mod.advanced_alloy_furnace");
    }

    @Override
    public IDrawable getIcon() {
        return null;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, AlloyFurnaceRecipeCatalog.Entry entry, IFocusGroup focuses) {
        AdvancedAlloyFurnaceRecipe recipe = entry.recipe();
        // Slots are 18 pixels apart and start one pixel in, so two item inputs and one fluid sit
        // at x 1, 19 and 37.
        int x = 1;
        for (CountedIngredient input : recipe.inputs()) {
            // The ingredient count is a long, so values above Integer.MAX_VALUE are clamped to
            // make the shown stack size fit an int; every matching stack is shown with that count.
            int count = (int) Math.min(Integer.MAX_VALUE, input.count());
            builder.addSlot(RecipeIngredientRole.INPUT, x, 1).addItemStacks(Arrays.stream(input.ingredient().getItems())
                    .map(stack -> stack.copyWithCount(count)).toList());
            x += 18;
        }
        for (FluidStack fluid : recipe.inputFluids()) {
            builder.addSlot(RecipeIngredientRole.INPUT, x, 1).addFluidStack(fluid.getFluid(), fluid.getAmount());
            x += 18;
        }
        // Molds start again at the left on y 37, two slot widths below the input row.
        x = 1;
        for (Ingredient mold : recipe.molds()) {
            builder.addSlot(RecipeIngredientRole.CATALYST, x, 37).addIngredients(mold);
            x += 18;
        }
        // Outputs fill leftward from x 158, so the first output sits at the right edge and the
        // next one at 140.
        x = WIDTH - 18;
        for (ItemStack output : recipe.outputs()) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, x, 1).addItemStack(output);
            x -= 18;
        }
        for (FluidStack fluid : recipe.outputFluids()) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, x, 1).addFluidStack(fluid.getFluid(), fluid.getAmount());
            x -= 18;
        }
    }
}
