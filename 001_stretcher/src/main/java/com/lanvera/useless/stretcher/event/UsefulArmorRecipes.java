/*
 * Adds or removes shaped crafting recipes for the four armor pieces so that the server's recipe
 * manager matches the recipe config flag. It runs at server start and again on every datapack
 * sync. Each recipe uses its item's id as the recipe id, which lets the code check for a recipe by
 * key. When work is needed, apply rebuilds the full recipe list and replaces it in one call.
 */
package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.item.UsefulArmorItem;
import com.lanvera.useless.stretcher.init.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.DeferredItem;

@EventBusSubscriber(modid = "useless_stretcher")
public final class UsefulArmorRecipes {
    private UsefulArmorRecipes() {
    }

    @SubscribeEvent
    public static void starting(ServerStartingEvent event) {
        apply(event.getServer().getRecipeManager());
    }

    @SubscribeEvent
    public static void sync(OnDatapackSyncEvent event) {
        apply(event.getPlayerList().getServer().getRecipeManager());
    }

    public static void apply(RecipeManager manager) {
        List<DeferredItem<UsefulArmorItem>> pieces = List.of(
                ModItems.USEFUL_ARMOR_HELMET,
                ModItems.USEFUL_ARMOR_CHESTPLATE,
                ModItems.USEFUL_ARMOR_LEGGINGS,
                ModItems.USEFUL_ARMOR_BOOTS
        );
        List<ResourceLocation> ids = pieces.stream().map(DeferredItem::getId).toList();
        boolean enabled = StretcherConfig.usefulArmorRecipesEnabled();
        // Counts how many of the four piece recipes already exist.
        long present = ids.stream()
                .filter(id -> manager.byKey(id).isPresent())
                .count();
        // Nothing to do when the recipe set already matches the config.
        if (enabled && present == pieces.size() || !enabled && present == 0) {
            return;
        }

        // A full mutable copy is needed because replaceRecipes takes the whole set.
        List<RecipeHolder<?>> recipes = new ArrayList<>(manager.getRecipes());
        if (!enabled) {
            // Any recipe whose id equals a piece id is dropped, including one from a datapack.
            recipes.removeIf(recipe -> ids.contains(recipe.id()));
        } else {
            var ingot = BuiltInRegistries.ITEM.get(ResourceLocation.parse("useless_mod:useful_ingot"));
            Map<Character, Ingredient> key = Map.of('#', Ingredient.of(ingot));
            // The patterns line up by index with pieces: helmet, chestplate, leggings, boots.
            List<List<String>> patterns = List.of(
                    List.of("###", "# #"),
                    List.of("# #", "###", "###"),
                    List.of("###", "# #", "# #"),
                    List.of("# #", "# #")
            );

            for (int i = 0; i < pieces.size(); i++) {
                DeferredItem<UsefulArmorItem> piece = pieces.get(i);
                // Existing recipes are kept as they are, which avoids adding a duplicate id.
                if (manager.byKey(piece.getId()).isPresent()) {
                    continue;
                }
                // Each recipe yields one piece, and all four share the "useful_armor" recipe-book
                // group.
                recipes.add(new RecipeHolder<>(piece.getId(), new ShapedRecipe(
                        "useful_armor",
                        CraftingBookCategory.EQUIPMENT,
                        ShapedRecipePattern.of(key, patterns.get(i)),
                        new ItemStack(piece.get())
                )));
            }
        }
        manager.replaceRecipes(recipes);
    }
}
