/*
 * Gives each recipe a key made of its id and a content fingerprint, so two recipes sharing an id
 * but differing in inputs, outputs, time or energy stay distinct. fingerprintOf writes the recipe
 * into a fixed text form in field order and hashes it. The describe overloads render ingredients,
 * item stacks and fluid stacks for that text.
 */
package com.lanvera.useless.content.recipe;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A recipe id plus a digest of what the recipe consumes and makes. Two recipes with the same id
 * but different contents get different identities.
 */
public record AlloyFurnaceRecipeIdentity(ResourceLocation recipeId, String fingerprint) {
    public static AlloyFurnaceRecipeIdentity of(ResourceLocation recipeId, AdvancedAlloyFurnaceRecipe recipe) {
        return new AlloyFurnaceRecipeIdentity(recipeId, fingerprintOf(recipe));
    }

    /** SHA-256 over a canonical text of inputs, fluids, molds, outputs, time and energy. */
    public static String fingerprintOf(AdvancedAlloyFurnaceRecipe recipe) {
        // Example: one ingredient of 2 of a single item and one output gives text like
        // i:[ns:item*1,]x2;o:ns:out*1;t:200;e:2000. Lists are written in their own order, so
        // reordered inputs give a different fingerprint.
        StringBuilder text = new StringBuilder();
        for (CountedIngredient input : recipe.inputs()) {
            text.append("i:").append(describe(input.ingredient())).append('x').append(input.count()).append(';');
        }
        for (FluidStack fluid : recipe.inputFluids()) {
            text.append("f:").append(describe(fluid)).append(';');
        }
        for (Ingredient mold : recipe.molds()) {
            text.append("m:").append(describe(mold)).append(';');
        }
        for (ItemStack output : recipe.outputs()) {
            text.append("o:").append(describe(output)).append(';');
        }
        for (FluidStack fluid : recipe.outputFluids()) {
            text.append("g:").append(describe(fluid)).append(';');
        }
        text.append("t:").append(recipe.processTime()).append(";e:").append(recipe.energy());
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of the 32 digest bytes are kept, which gives 32 hex characters.
            return HexFormat.of().formatHex(digest, 0, 16);
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static String describe(Ingredient ingredient) {
        StringBuilder text = new StringBuilder("[");
        // Uses the ingredient's matching stacks in the order getItems returns them.
        for (ItemStack stack : ingredient.getItems()) {
            text.append(describe(stack)).append(',');
        }
        return text.append(']').toString();
    }

    private static String describe(ItemStack stack) {
        // Appends the component patch text only when it is non-empty, so plain stacks are
        // fingerprinted by item and count alone.
        String components = stack.getComponentsPatch().isEmpty() ? "" : stack.getComponentsPatch().toString();
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + "*" + stack.getCount() + components;
    }

    private static String describe(FluidStack fluid) {
        // Covers only the fluid id and amount.
        return BuiltInRegistries.FLUID.getKey(fluid.getFluid()) + "*" + fluid.getAmount();
    }
}
