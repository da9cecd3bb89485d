package com.lanvera.useless.stretcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.MixinReport;

/** The host applies the mods' mixins as the game's loader does, and the config plugin gates them. */
class MixinLoaderTest {
    private static final String PKG = "com.lanvera.useless.stretcher.mixin.";

    @Test
    void appliedMixinsTakeEffectAndGatedOnesStayOut() throws Exception {
        Host host = Host.shared();
        // CapsuleDimensionBootstrapMixin runs CapsuleDimensions.bootstrap when the server creates its
        // levels, which adds the overworld's capsule mirror level.
        assertTrue(host.server.levelKeys().stream().map(key -> key.location()).anyMatch(
                ResourceLocation.parse("useless_stretcher:capsule_mirror/minecraft/overworld")::equals));

        Map<String, String> states = MixinReport.collect();
        assertEquals("applied to net.minecraft.server.MinecraftServer", states.get(PKG + "CapsuleDimensionBootstrapMixin"));
        assertTrue(states.get(PKG + "TwoIPlayerArmMixin").startsWith("applied"), "client mixins apply on the client host");
        // Apotheosis is absent from the host, so the plugin declines its mixins.
        assertEquals("not applied: skipped by its config plugin", states.get(PKG + "ApotheosisEnchantingStatsMixin"));
    }
}
