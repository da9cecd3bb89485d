/*
 * Pairs an ingredient with a required amount and reads it from data, where the count defaults to
 * 1.
 */
package com.lanvera.useless.content.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * An ingredient with an amount; the amount is a long so that large AE requests fit.
 */
public record CountedIngredient(Ingredient ingredient, long count) {
    public static final Codec<CountedIngredient> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(CountedIngredient::ingredient),
            Codec.LONG.optionalFieldOf("count", 1L).forGetter(CountedIngredient::count)
    ).apply(instance, CountedIngredient::new));

    public CountedIngredient {
        // Zero or negative counts throw here, both for decoded data and for direct construction.
        if (count < 1L) {
            throw new IllegalArgumentException("Ingredient count must be positive: " + count);
        }
    }

    /**
     * Tests only the item; the count is checked by the caller.
     */
    public boolean test(ItemStack stack) {
        return ingredient.test(stack);
    }
}
