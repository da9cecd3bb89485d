package com.lanvera.useless.stretcher.client.render;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** Resolved player skin plus the arm family required for native model selection. */
public record NativePlayerSkin(ResourceLocation texture, String model) {
    /**
     * model holds the arm family string; renderOnPalm draws the slim arm only when it equals
     * "slim".
     */
    public static NativePlayerSkin of(AbstractClientPlayer player) {
        return new NativePlayerSkin(player.getSkin().texture(), player.getSkin().model().id());
    }
}
