/*
 * Holds one alloy furnace recipe as an immutable record and supplies its data and network codecs.
 * Decoding fills missing optional lists with empty lists, and time and energy with the defaults.
 * The id is optional and stays null when absent, to be filled in later through withId. matches
 * checks only the counted item inputs against a recipe input, while assemble and getResultItem
 * expose the first item output.
 */
package com.lanvera.useless.content.recipe;

import com.lanvera.useless.init.ModRecipeTypes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * One alloy furnace recipe: counted item inputs, fluid inputs, molds that are not consumed, and
 * item and fluid outputs. The id comes from the recipe data ("id"); a recipe without one is named by the catalog.
 */
public record AdvancedAlloyFurnaceRecipe(
        ResourceLocation id,
        List<CountedIngredient> inputs,
        List<FluidStack> inputFluids,
        List<Ingredient> molds,
        List<ItemStack> outputs,
        List<FluidStack> outputFluids,
        int processTime,
        int energy
) implements Recipe<RecipeInput> {
    public static final int DEFAULT_TIME = 200;
    public static final int DEFAULT_ENERGY = 2000;

    /**
     * The field names are the recipe data keys, and only "inputs" is required. A missing "id"
     * decodes to null through orElse(null), and a null id is written as absent on encoding.
     */
    public static final MapCodec<AdvancedAlloyFurnaceRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ResourceLocation.CODEC.optionalFieldOf("id").forGetter(recipe -> Optional.ofNullable(recipe.id())),
            CountedIngredient.CODEC.listOf().fieldOf("inputs").forGetter(AdvancedAlloyFurnaceRecipe::inputs),
            FluidStack.CODEC.listOf().optionalFieldOf("input_fluids", List.of()).forGetter(AdvancedAlloyFurnaceRecipe::inputFluids),
            Ingredient.CODEC_NONEMPTY.listOf().optionalFieldOf("molds", List.of()).forGetter(AdvancedAlloyFurnaceRecipe::molds),
            ItemStack.CODEC.listOf().optionalFieldOf("outputs", List.of()).forGetter(AdvancedAlloyFurnaceRecipe::outputs),
            FluidStack.CODEC.listOf().optionalFieldOf("output_fluids", List.of()).forGetter(AdvancedAlloyFurnaceRecipe::outputFluids),
            Codec.INT.optionalFieldOf("time", DEFAULT_TIME).forGetter(AdvancedAlloyFurnaceRecipe::processTime),
            Codec.INT.optionalFieldOf("energy", DEFAULT_ENERGY).forGetter(AdvancedAlloyFurnaceRecipe::energy)
    ).apply(instance, (id, inputs, fluids, molds, outputs, outputFluids, time, energy) -> new AdvancedAlloyFurnaceRecipe(
            id.orElse(null), inputs, fluids, molds, outputs, outputFluids, time, energy)));

    /**
     * Reuses the map codec with registry access, so network data carries the same fields as the
     * recipe data.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AdvancedAlloyFurnaceRecipe> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC.codec());

    /**
     * Lists become unmodifiable copies and output stacks are copied, so later changes to the
     * caller's lists or stacks do not reach the recipe. List.copyOf throws on a null list or a
     * null element.
     */
    public AdvancedAlloyFurnaceRecipe {
        inputs = List.copyOf(inputs);
        inputFluids = List.copyOf(inputFluids);
        molds = List.copyOf(molds);
        outputs = outputs.stream().map(ItemStack::copy).toList();
        outputFluids = outputFluids.stream().map(FluidStack::copy).toList();
    }

    /**
     * Builds an items-only recipe with the default time and energy.
     */
    public static AdvancedAlloyFurnaceRecipe of(ResourceLocation id, List<CountedIngredient> inputs, List<ItemStack> outputs) {
        return new AdvancedAlloyFurnaceRecipe(id, inputs, List.of(), List.of(), outputs, List.of(), DEFAULT_TIME, DEFAULT_ENERGY);
    }

    /**
     * Goes through the canonical constructor, so the defensive copies are made again.
     */
    public AdvancedAlloyFurnaceRecipe withId(ResourceLocation newId) {
        return new AdvancedAlloyFurnaceRecipe(newId, inputs, inputFluids, molds, outputs, outputFluids, processTime, energy);
    }

    public boolean requiresMold() {
        return !molds.isEmpty();
    }

    /**
     * True when the input's stacks hold every counted ingredient; each stack serves one
     * ingredient.
     */
    @Override
    public boolean matches(RecipeInput input, Level level) {
        // Works on copies of the slot stacks, so the shrinking below never changes the real input.
        List<ItemStack> available = new ArrayList<>();
        for (int slot = 0; slot < input.size(); slot++) {
            available.add(input.getItem(slot).copy());
        }
        // Ingredients are served in list order, and each one takes from the slots in slot order.
        // Whatever an earlier ingredient took is gone from the copies. Example: needing 3 iron
        // from slots of 2 and 2, the first slot gives 2 and the second gives 1, leaving that copy
        // at 1.
        for (CountedIngredient needed : inputs) {
            long missing = needed.count();
            for (ItemStack stack : available) {
                if (missing <= 0L) break;
                if (!stack.isEmpty() && needed.test(stack)) {
                    // The minimum is never larger than the stack count, so the cast to int keeps
                    // the value.
                    int taken = (int) Math.min(missing, stack.getCount());
                    stack.shrink(taken);
                    missing -= taken;
                }
            }
            if (missing > 0L) return false;
        }
        return true;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        // Returns a copy, so the caller may change the stack without touching the recipe's stored
        // output.
        return getResultItem(registries).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // No crafting grid is involved, so every size is accepted.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Returns only the first item output; further item outputs and fluid outputs are read
        // through outputs() and outputFluids(). An empty output list gives ItemStack.EMPTY.
        return outputs.isEmpty() ? ItemStack.EMPTY : outputs.getFirst();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeTypes.ADVANCED_ALLOY_FURNACE_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipeTypes.ADVANCED_ALLOY_FURNACE_TYPE.get();
    }

    /**
     * Registered serializer that hands out the two codecs above.
     */
    public static final class Serializer implements RecipeSerializer<AdvancedAlloyFurnaceRecipe> {
        @Override
        public MapCodec<AdvancedAlloyFurnaceRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, AdvancedAlloyFurnaceRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
