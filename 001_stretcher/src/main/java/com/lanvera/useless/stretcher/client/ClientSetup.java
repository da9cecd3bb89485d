/*
 * Client-side wiring on the mod bus, in which each @SubscribeEvent method answers one NeoForge
 * client registration event. The methods tie the menu screen, entity and block entity renderers,
 * the doll layer model, the doll item renderer, a reload listener and the key bindings to types
 * from the common init classes. Because the subscriber is limited to Dist.CLIENT, these render
 * classes are not loaded through it on a dedicated server. TwoIDollItemRenderer.get() is used
 * twice: as the doll item's custom renderer and as a resource reload listener.
 */
package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.UselessStretcherMod;
import com.lanvera.useless.stretcher.client.render.StaffLeafRewardRenderer;
import com.lanvera.useless.stretcher.client.render.TimeFlowRenderer;
import com.lanvera.useless.stretcher.client.render.TwoIDollCurioRenderer;
import com.lanvera.useless.stretcher.client.render.TwoIDollDisplayRenderer;
import com.lanvera.useless.stretcher.client.render.TwoIDollItemRenderer;
import com.lanvera.useless.stretcher.client.render.TwoIDollRenderer;
import com.lanvera.useless.stretcher.client.render.WondrousStaffAccelerationRenderer;
import com.lanvera.useless.stretcher.init.ModBlockEntities;
import com.lanvera.useless.stretcher.init.ModEntities;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.ModMenuTypes;
import com.lanvera.useless.stretcher.screen.OmniversalMyriadScreen;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@EventBusSubscriber(modid = UselessStretcherMod.MODID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
    /**
     * Holds only static event handlers, so the private constructor keeps instances from being
     * made.
     */
    private ClientSetup() {}

    @SubscribeEvent
    public static void setupOptionalCurios(FMLClientSetupEvent event) {
        // This mirrors the common-side Curios check: the curio renderer is registered only when
        // Curios is loaded, and enqueueWork runs it on the main thread after the parallel client
        // setup.
        if (ModList.get().isLoaded("curios")) {
            event.enqueueWork(TwoIDollCurioRenderer::register);
        }
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // NeoForge collects menu screens through this event, which it fires on the main thread.
        event.register(ModMenuTypes.OMNIVERSAL_MYRIAD.get(), OmniversalMyriadScreen::new);
    }

    @SubscribeEvent
    public static void registerDollLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Supplies the layer definition that TwoIDollRenderer uses. Layer definitions are
        // collected in this event before renderers are constructed in RegisterRenderers.
        event.registerLayerDefinition(TwoIDollRenderer.LAYER, TwoIDollRenderer.Model::createLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Pairs each entity type from ModEntities with a renderer constructor, which NeoForge
        // later calls with the renderer context when it builds renderers.
        event.registerEntityRenderer(ModEntities.WONDROUS_STAFF_ACCELERATION.get(),
                WondrousStaffAccelerationRenderer::new);
        event.registerEntityRenderer(ModEntities.STAFF_LEAF_REWARD.get(),
                StaffLeafRewardRenderer::new);
        event.registerEntityRenderer(ModEntities.TIME_FLOW.get(),
                TimeFlowRenderer::new);
        event.registerEntityRenderer(ModEntities.TWO_I_DOLL.get(),
                TwoIDollRenderer::new);
        // The display block entity's renderer goes through the same event as the entity renderers.
        event.registerBlockEntityRenderer(ModBlockEntities.TWO_I_DOLL_DISPLAY.get(),
                TwoIDollDisplayRenderer::new);
    }

    // Supplies the doll item's custom renderer; TwoIDollItemRenderer is client-only,
    // so this must only be reached on the client.
    public static void registerItemRenderer(Consumer<IClientItemExtensions> consumer) {
        // This anonymous extension overrides only getCustomRenderer, so the item's other client
        // behaviour keeps the interface defaults.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return TwoIDollItemRenderer.get();
            }
        });
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // NeoForge takes client item extensions through this event; the doll item gets its renderer.
        registerItemRenderer(extensions -> event.registerItem(extensions, ModItems.TWO_I_DOLL.get()));
    }

    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // Lets the doll item renderer refresh its state on resource reload.
        event.registerReloadListener(TwoIDollItemRenderer.get());
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Registers the four bindings from StretcherKeyBindings; a key mapping left out here would
        // not appear in the controls menu.
        event.register(StretcherKeyBindings.STANDALONE_TELEPORT);
        event.register(StretcherKeyBindings.WONDROUS_STAFF_MODE);
        event.register(StretcherKeyBindings.WONDROUS_STAFF_TIME_STOP);
        event.register(StretcherKeyBindings.TWO_I_REMOTE_RECLAIM);
    }

}
