// Stand-in for the NeoECOAE mod's cn.dancingsnow.neoecoae.network.MenuDataCodecs: receives menu data sent on a channel (the base mod's mixin hooks receive).
package cn.dancingsnow.neoecoae.network;

import cn.dancingsnow.neoecoae.gui.crafting.PatternPreviewCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

public final class MenuDataCodecs {
    private MenuDataCodecs() {
    }

    /** Reads one menu payload; the stand-in host has no neoecoae menus to hand it to. */
    public static void receive(Player player, MenuDataTransport.Channel channel, RegistryFriendlyByteBuf buf) {
        if (channel == MenuDataTransport.Channel.PATTERNS) {
            buf.readBlockPos();
            PatternPreviewCodec.read(buf);
        }
    }
}
