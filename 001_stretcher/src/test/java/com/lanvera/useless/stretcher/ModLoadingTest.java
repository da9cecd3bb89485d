/*
 * Starts the shared host and checks the mods it loaded, in order, and then one registry after
 * another. Each entry must exist under the stretcher's namespace. It also checks the config
 * payload channel and the doll's default attributes, both of which depend on listeners the mod
 * attaches during loading.
 */
package com.lanvera.useless.stretcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.lanvera.useless.stretcher.init.ModEntities;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Both mods load from their start and every registry holds its entries. */
class ModLoadingTest {
    /**
     * Each path becomes an id in the stretcher's namespace. The first missing one fails with a
     * message naming both the registry and the id, so a failure shows exactly which entry is
     * absent.
     */
    private static void assertRegistered(Registry<?> registry, String... paths) {
        for (String path : paths) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(UselessStretcherMod.MODID, path);
            assertTrue(registry.containsKey(id), registry.key().location() + " lacks " + id);
        }
    }

    @Test
    void bothModsLoadWithTheirRegistryEntries() {
        // The same host is shared with the other tests, so everything asserted here is the state
        // left by one load.
        Host host = Host.shared();
        // The stand-in JEI is a mod of the host too (see the catalog notes).
        assertEquals(List.of("useless_mod", "useless_stretcher", "jei"), host.mods.stream().map(m -> m.file().modId()).toList());
        // Checks that the platform's own mod list, not just the host's, reports the core mod as
        // loaded.
        assertTrue(ModList.get().isLoaded("useless_mod"));

        assertRegistered(BuiltInRegistries.ITEM, "wondrous_staff", "two_i_doll", "dimension_capsule", "useless_stretcher",
                "useful_armor_helmet", "useful_armor_chestplate", "useful_armor_leggings", "useful_armor_boots");
        assertRegistered(BuiltInRegistries.BLOCK, "two_i_doll_display");
        assertRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE, "two_i_doll_display");
        assertRegistered(BuiltInRegistries.ENTITY_TYPE, "two_i_doll", "staff_leaf_reward", "time_flow", "wondrous_staff_acceleration");
        assertRegistered(BuiltInRegistries.MENU, "omniversal_myriad");
        assertRegistered(BuiltInRegistries.CREATIVE_MODE_TAB, "main");
        assertRegistered(BuiltInRegistries.SOUND_EVENT, "two_i_pat");
        assertRegistered(BuiltInRegistries.DATA_COMPONENT_TYPE, "wondrous_staff_mode", "capsule_structure", "two_i_owner", "two_i_memory");
        assertRegistered(NeoForgeRegistries.ATTACHMENT_TYPES, "capsule_native_gravity");
        assertRegistered(BuiltInRegistries.CHUNK_GENERATOR, "capsule_void", "two_i_starfield_gen");
        // The server_config payload must be registered on the stretcher's own id. The startup test
        // looks for this same id in the network log after login and after a reload.
        assertTrue(PayloadRegistrar.REGISTERED.containsKey(
                ResourceLocation.fromNamespaceAndPath(UselessStretcherMod.MODID, "server_config")));
        // The doll's attributes come from the attribute event the start listens to.
        assertTrue(DefaultAttributes.hasSupplier(ModEntities.TWO_I_DOLL.get()));
    }
}
