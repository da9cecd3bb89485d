/*
 * Mod entry point. The constructor attaches the deferred registers for blocks, items, block
 * entities, menus, recipe types, serializers and data components to the mod bus. It then registers
 * the COMMON config spec and defers recipe adapter registration to common setup.
 */
package com.lanvera.useless;

import com.lanvera.useless.config.ConfigManager;
import com.lanvera.useless.content.recipe.adapters.RecipeAdapterCompatRegistry;
import com.lanvera.useless.core.component.UComponents;
import com.lanvera.useless.init.ModBlockEntities;
import com.lanvera.useless.init.ModBlocks;
import com.lanvera.useless.init.ModItems;
import com.lanvera.useless.init.ModMenuTypes;
import com.lanvera.useless.init.ModRecipeTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod(UselessMod.MODID)
public class UselessMod {
    public static final String MODID = "useless_mod";

    public UselessMod(IEventBus modBus, ModContainer container) {
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenuTypes.MENUS.register(modBus);
        ModRecipeTypes.RECIPE_TYPES.register(modBus);
        ModRecipeTypes.RECIPE_SERIALIZERS.register(modBus);
        UComponents.COMPONENTS.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, ConfigManager.SPEC);
        // Adapters for other mods are registered once every mod is constructed.
        modBus.addListener(FMLCommonSetupEvent.class, event -> RecipeAdapterCompatRegistry.registerAll());
    }
}
