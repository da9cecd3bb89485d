/*
 * Starts a fresh host in a temporary game directory so that config migration can be observed from
 * an empty state. The test then walks the start-up in order: loading mods moves the legacy file,
 * starting the server reads it into the getters, and a reload sends the values again. After that
 * it checks the client-side registrations and the components a new staff starts with.
 */
package com.lanvera.useless.stretcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvera.useless.core.component.UComponents;
import com.lanvera.useless.stretcher.client.StretcherConfigScreen;
import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.init.ModBlockEntities;
import com.lanvera.useless.stretcher.init.ModEntities;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The start's config, config screen, client registration and staff defaults. */
class StartupJobsTest {
    @Test
    void startMigratesConfigSyncsItAndRegistersTheClientSide() throws Exception {
        // A legacy config under config/ is moved to the default server config before the spec loads.
        Path game = Files.createTempDirectory("startup");
        // Without a config directory the legacy file cannot be written, so migration would have
        // nothing to move.
        Files.createDirectories(game.resolve("config"));
        // Only dollBondGain is set, and to 3 rather than its default, so seeing 3 later proves the
        // value came from this file.
        Files.writeString(game.resolve("config/useless_stretcher-common.toml"), "[twoIDoll]\ndollBondGain = 3\n");
        Host host = new Host(game, System.out);
        host.loadMods();
        // The legacy file must be gone, not copied, or it could be migrated again on the next
        // start.
        assertFalse(Files.exists(game.resolve("config/useless_stretcher-common.toml")));
        // The setting survives the move, landing in defaultconfigs as the server file that new
        // worlds copy.
        assertTrue(Files.readString(game.resolve("defaultconfigs/useless_stretcher-server.toml")).contains("dollBondGain = 3"));

        // The new world's server config comes from it, the getters read it, and login and a
        // reload push the values to the client.
        host.startServer();
        assertEquals(3, StretcherConfig.dollBondGain());
        // The legacy file never set this key, so 5 is what the spec supplies on its own.
        assertEquals(5, StretcherConfig.dollPreciousGiftBondGain());
        // The login step must already have sent the stretcher's server_config payload.
        assertTrue(host.loopback.takeLog().stream().anyMatch(line -> line.contains("useless_stretcher:server_config")));
        ModContainer container = ModList.get().getModContainerById(UselessStretcherMod.MODID).orElseThrow();
        // Picks the first SERVER-type config. orElseThrow fails the test if the mod registered
        // none.
        ModConfig server = container.getConfigs().stream().filter(c -> c.getType() == ModConfig.Type.SERVER).findFirst().orElseThrow();
        // Posts the reload event straight onto the mod's own bus, the one its config listener
        // hears.
        container.getEventBus().post(new ModConfigEvent.Reloading(server));
        // The log is taken again after the reload, and must once more show the server_config
        // payload being sent.
        assertTrue(host.loopback.takeLog().stream().anyMatch(line -> line.contains("useless_stretcher:server_config")));

        // The mod list's config button opens StretcherConfigScreen.
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // A null parent screen is passed in; the factory must still return the stretcher's own
        // config screen.
        assertInstanceOf(StretcherConfigScreen.class, factory.createScreen(container, null));

        // Renderers, key mappings and the doll item's renderer are registered.
        assertTrue(host.renderers.entityRenderers.keySet().containsAll(java.util.List.of(ModEntities.TWO_I_DOLL.get(),
                ModEntities.STAFF_LEAF_REWARD.get(), ModEntities.TIME_FLOW.get(), ModEntities.WONDROUS_STAFF_ACCELERATION.get())));
        assertTrue(host.renderers.blockEntityRenderers.containsKey(ModBlockEntities.TWO_I_DOLL_DISPLAY.get()));
        // Exactly four key mappings must carry the stretcher's key prefix, so an extra mapping
        // fails the test just as a missing one does.
        assertEquals(4, host.client.keyMappings.stream().map(KeyMapping::getName)
                .filter(name -> name.startsWith("key.useless_stretcher.")).count());
        assertTrue(host.clientExtensions.isItemRegistered(ModItems.TWO_I_DOLL.get()));

        // A new staff starts with the default components.
        ItemStack staff = new ItemStack(ModItems.WONDROUS_STAFF.get());
        // Mode 0 is the first mode.
        assertEquals(0, staff.get(StretcherComponents.WONDROUS_STAFF_MODE.get()));
        // Phase interaction starts on, while phase itself starts off.
        assertTrue(staff.get(StretcherComponents.WONDROUS_STAFF_PHASE_INTERACTION.get()));
        assertFalse(staff.get(StretcherComponents.WONDROUS_STAFF_PHASE_ENABLED.get()));
        // This component comes from the core mod, yet a new staff must still carry it, set to
        // true.
        assertTrue(staff.get(UComponents.BeefInvulnerabilityEnabledComponent.get()));
    }
}
