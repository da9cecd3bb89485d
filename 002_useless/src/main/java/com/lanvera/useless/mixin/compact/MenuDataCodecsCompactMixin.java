/*
 * Intercepts incoming menu data before the original decoder runs. On the pattern channel, when the
 * player's open menu is a block UI hosted by a CompactF9BlockEntity, the packet is read here,
 * checked against the menu's position and handed to that entity; anything else falls through to
 * the original receive.
 */
package com.lanvera.useless.mixin.compact;

import cn.dancingsnow.neoecoae.gui.crafting.PatternPreviewCodec;
import cn.dancingsnow.neoecoae.network.MenuDataTransport;

import com.lowdragmc.lowdraglib2.gui.factory.BlockUIMenuType;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerMenu;
import com.lanvera.useless.compat.neoecoae.compact.entity.CompactF9BlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "cn.dancingsnow.neoecoae.network.MenuDataCodecs", remap = false)
public final class MenuDataCodecsCompactMixin {
    @Inject(
            method = "receive",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void uselessMod$receiveCompactPreview(
            Player player,
            MenuDataTransport.Channel channel,
            RegistryFriendlyByteBuf buf,
            CallbackInfo ci
    ) {
        if (channel != MenuDataTransport.Channel.PATTERNS) {
            return;
        }
        // All checks run before any byte is read, so a rejected packet leaves the buffer intact
        // for the original method.
        if (!(player.containerMenu instanceof ModularUIContainerMenu uiMenu)
                || !(uiMenu.uiHolder instanceof BlockUIMenuType.BlockUIHolder holder)
                || !(player.level().getBlockEntity(holder.pos) instanceof CompactF9BlockEntity compact)) {
            return;
        }

        // The position precedes the preview payload in the buffer, so it is read first; a mismatch
        // throws rather than applying the preview to this menu's host.
        BlockPos target = buf.readBlockPos();
        if (!target.equals(holder.pos)) {
            throw new IllegalArgumentException("Compact pattern preview target does not match menu host");
        }
        CompoundTag payload = PatternPreviewCodec.read(buf);
        compact.receivePatternPreview(payload);
        // Cancelling keeps the original receive from decoding a buffer that has already been
        // consumed.
        ci.cancel();
    }
}
