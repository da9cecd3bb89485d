/*
 * Shows a toast saying that a capsule's structure is ready. The static show method builds a token
 * from the id, dimension and instance, and adds a toast only when none with that token is already
 * showing. The constructor resolves a display name and stores the same token, which getToken
 * returns for that lookup. Rendering draws a panel, the capsule item and three text lines.
 */
package com.lanvera.useless.stretcher.client;

import com.lanvera.useless.stretcher.client.gui.StretcherScreenStyle;
import com.lanvera.useless.stretcher.init.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class CapsuleReadyToast implements Toast {
    private final Component structure;
    private final Object token;
    private CapsuleReadyToast(String id, String dimension, int instanceId) {
        ResourceLocation key = ResourceLocation.parse(id);
        // Builds a language key from the id: for example mymod:city/old_town becomes
        // structure.mymod.city.old_town. Without a translation, the path becomes the literal name
        // "city old town".
        String translation = "structure." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        structure = Language.getInstance().has(translation) ? Component.translatable(translation) : Component.literal(key.getPath().replace('_', ' ').replace('/', ' '));
        token = id + "|" + dimension + "#" + instanceId;
    }

    public static void show(String id, String dimension, int instanceId) {
        // Ids that cannot be parsed are dropped here, because ResourceLocation.parse in the
        // constructor would throw on them.
        if (ResourceLocation.tryParse(id) == null) return;
        ToastComponent toasts = Minecraft.getInstance().getToasts();
        // Must match the token the constructor builds, so the lookup finds a toast already shown
        // for the same id, dimension and instance.
        String token = id + "|" + dimension + "#" + instanceId;
        if (toasts.getToast(CapsuleReadyToast.class, token) == null) toasts.addToast(new CapsuleReadyToast(id, dimension, instanceId));
    }

    @Override public Object getToken() { return token; }
    @Override public int width() { return 230; }
    @Override public int height() { return 48; }

    @Override
    public Visibility render(GuiGraphics graphics, ToastComponent toasts, long time) {
        StretcherScreenStyle.drawPanel(graphics, 0, 0, width(), height());
        graphics.renderItem(new ItemStack(ModItems.DIMENSION_CAPSULE.get()), 7, 15);
        Font font = toasts.getMinecraft().font;
        graphics.drawString(font, Component.translatable("toast.useless_stretcher.capsule_ready"), 29, 6, 0xFF3B7652, false);
        // The structure name is cut to 194 pixels: the toast width minus the 29-pixel text offset
        // and a margin.
        graphics.drawString(font, Language.getInstance().getVisualOrder(font.substrByWidth(structure, width() - 36)), 29, 19, 0xFF413F54, false);
        graphics.drawString(font, Component.translatable("toast.useless_stretcher.capsule_enter"), 29, 33, 0xFF6D7287, false);
        // With a display-time multiplier of 1, the toast stays for 7000 ms.
        return time < 7000.0D * toasts.getNotificationDisplayTimeMultiplier() ? Visibility.SHOW : Visibility.HIDE;
    }
}
