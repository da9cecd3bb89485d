/*
 * Client-only mod entry point. Its constructor registers a config screen factory on the mod
 * container, and each call of that factory builds a StretcherConfigScreen over the given parent
 * screen.
 */
package com.lanvera.useless.stretcher;

import com.lanvera.useless.stretcher.client.StretcherConfigScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "useless_stretcher", dist = Dist.CLIENT)
public final class UselessStretcherClient {
    public UselessStretcherClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> new StretcherConfigScreen(parent));
    }
}
