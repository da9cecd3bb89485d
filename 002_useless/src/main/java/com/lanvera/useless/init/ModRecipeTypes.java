/*
 * Registers the advanced alloy furnace recipe type and its serializer, both under the path
 * advanced_alloy_furnace in the mod's namespace.
 */
package com.lanvera.useless.init;

import com.lanvera.useless.UselessMod;
import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipeTypes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, UselessMod.MODID);
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, UselessMod.MODID);

    /**
     * RecipeType.simple uses the id only for its toString. It is built from the same mod id and
     * path as the registry entry so that the two stay in step.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<AdvancedAlloyFurnaceRecipe>> ADVANCED_ALLOY_FURNACE_TYPE =
            RECIPE_TYPES.register("advanced_alloy_furnace", () -> RecipeType.simple(
                    ResourceLocation.fromNamespaceAndPath(UselessMod.MODID, "advanced_alloy_furnace")));
    /**
     * Recipe files select this serializer by its registry id in their type field.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<AdvancedAlloyFurnaceRecipe>> ADVANCED_ALLOY_FURNACE_SERIALIZER =
            RECIPE_SERIALIZERS.register("advanced_alloy_furnace", AdvancedAlloyFurnaceRecipe.Serializer::new);

    private ModRecipeTypes() {
    }
}
