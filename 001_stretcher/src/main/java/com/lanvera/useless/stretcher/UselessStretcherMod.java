/*
 * Entry point that NeoForge constructs with the mod event bus and container. The constructor wires
 * all of the mod's content, listeners and config in before loading continues. Deferred registers
 * for blocks, items, menus, entities and sounds are attached first. Listeners for attributes,
 * default components, networking and optional Curios compat follow. Last comes the server config
 * and its sync hooks.
 */
package com.lanvera.useless.stretcher;

import com.lanvera.useless.stretcher.compat.TwoICuriosCompat;
import com.lanvera.useless.stretcher.config.ServerConfigSync;
import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.capsule.CapsuleDimensions;
import com.lanvera.useless.stretcher.dimension.world.TwoIStarfieldDimensions;
import com.lanvera.useless.stretcher.init.ModBlockEntities;
import com.lanvera.useless.stretcher.init.ModBlocks;
import com.lanvera.useless.stretcher.init.ModCreativeTabs;
import com.lanvera.useless.stretcher.init.ModEntities;
import com.lanvera.useless.stretcher.init.ModItemDefaults;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.ModMenuTypes;
import com.lanvera.useless.stretcher.init.ModSounds;
import com.lanvera.useless.stretcher.init.StretcherComponents;
import com.lanvera.useless.stretcher.network.Network;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;

@Mod(UselessStretcherMod.MODID)
public final class UselessStretcherMod {
    public static final String MODID = "useless_stretcher";

    public UselessStretcherMod(IEventBus modBus, ModContainer modContext) {
        // Each deferred register has to be attached during construction, before the registry
        // events fire; one attached later would leave its entries unregistered.
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenuTypes.MENUS.register(modBus);
        ModCreativeTabs.CREATIVE_TAB.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        modBus.addListener(ModEntities::registerAttributes);
        modBus.addListener(ModItemDefaults::modifyDefaultComponents);
        StretcherComponents.init(modBus);
        TwoIStarfieldDimensions.init(modBus);
        CapsuleDimensions.init(modBus);
        modBus.addListener(Network::register);
        // Curios compat is registered only when that mod is present. enqueueWork defers it to the
        // main thread, because common setup runs in parallel across mods.
        modBus.addListener((FMLCommonSetupEvent event) -> {
            if (ModList.get().isLoaded("curios")) event.enqueueWork(TwoICuriosCompat::register);
        });
        // This is called before registerConfig, with the config directory and the game directory's
        // defaultconfigs folder, so it finishes before the SERVER spec is bound.
        ServerConfigSync.migrateLegacy(FMLPaths.CONFIGDIR.get(),
                FMLPaths.GAMEDIR.get().resolve("defaultconfigs"));
        // SERVER configs are kept per world and load when a server starts, not when this
        // constructor runs.
        modContext.registerConfig(ModConfig.Type.SERVER, StretcherConfig.SERVER_SPEC);
        modBus.addListener(ServerConfigSync::onReload);
        // Login is a game event, so this listener goes on the game bus, while config reload is a
        // mod-bus event.
        NeoForge.EVENT_BUS.addListener(ServerConfigSync::onLogin);
    }
}
