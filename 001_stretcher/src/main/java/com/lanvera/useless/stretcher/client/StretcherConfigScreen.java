package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.client.gui.PortConfigScreen;
import com.lanvera.useless.stretcher.config.StretcherConfig;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The add-on's config screen from the mod list: the base mod's paged config editor on the
 * add-on's server spec. PortConfigScreenTranslationMixin gives it the add-on's labels and help.
 */
public final class StretcherConfigScreen extends PortConfigScreen {
    public StretcherConfigScreen(Screen parent) {
        super(parent, Component.translatable("useless_stretcher.configuration.title"), StretcherConfig.SERVER_SPEC,
                StretcherConfig.values());
    }
}
